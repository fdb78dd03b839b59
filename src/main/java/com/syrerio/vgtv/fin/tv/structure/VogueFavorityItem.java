/*
 * Holds one favourited entry: a video id, names, a description, a list of image strings and an
 * ordered list of ints in idxs. Both collections are created on first add, so getIdxs and
 * getImages return null until setIdx or addImage has run once.
 */
package com.syrerio.vgtv.fin.tv.structure;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public final class VogueFavorityItem {
	public VogueFavorityItem() {}

	private long videoId = 0;
	private int lastIdx = 0;
	SparseIntArray idxs = null;
	String albumName = null;
	String description = null;
	String videoName = null;
	List<String> images = null;

	private boolean isAlbum = false;

	public void setVideoId(long id){videoId = id;}
	public long getVideoId(){return videoId;}

	public void setLastIdx(int idx){lastIdx = idx;}
	public int getLastIdx(){return lastIdx;}
	
	/**
	 * Stores idx under a key equal to the current entry count, so keys run 0, 1, 2 in call order;
	 * e.g. calls with 7, 3, 9 give {0=7, 1=3, 2=9}.
	 */
	public void setIdx(int idx) {
		if (idxs == null) {
			idxs = new SparseIntArray();
		}
		int id = idxs.size(); 
		id = id<0?0:id;
		idxs.put(id, idx);
	}

	public SparseIntArray getIdxs() {
		return idxs;
	}

	public void setAlbumName(String name) {albumName = name;}
	public String getAlbumName() {return albumName;}

	public void setDescription(String desc) {description = desc;}
	public String getDescription() {return description;}

	public void setVideoName(String name) {videoName = name;}
	public String getVideoName() {return videoName;}

	public void addImage(final String img) {
		if (images == null) {
			images = new ArrayList<String>();
		}
		images.add(img);
		// Recomputed on every add, so it turns true when the second image arrives and stays true
		// after that.
		isAlbum = (images != null && images.size() > 1) ? true:false;
	}
	public List<String> getImages() {
		return images;
	}

	public boolean isAlbum() {return isAlbum;}

}

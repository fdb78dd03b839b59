/*
 * Tracks which videos are queued or downloading and relays download events to one screen listener.
 * `getInstance` returns a lazily created single instance. `setOnItemDownloadListener` fetches the
 * download and database managers and registers the internal `DownloadListener`; until it runs,
 * `mDownloadManger` is null, so manager calls throw and are caught. State queries and progress
 * callbacks both pass through `checkDownloadList`, which keeps `mDownloadList`, a list of album
 * and video id pairs, matching the state the manager reports. `setDownloadItem` records the pair
 * it acts on, and `onAdd` notifies the screen only for that pair.
 */
package com.syrerio.vgtv.fin.common.download;

import android.content.Context;
import android.util.Log;

import com.syrerio.vgtv.fin.common.download.db.DownloadDBManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoInfo;
import com.syrerio.vgtv.fin.common.download.listener.DownloadListener;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DetailsItemDownloadManager {
	
	private static final String TAG = "DetailsDownloadManager";
	/**
	 * Album id and video id of the item last added or paused through `setDownloadItem`; `onAdd`
	 * compares incoming tasks against this pair.
	 */
	private long mVideoId = 0;
	private int mVideoIdx = 0;
	
	/**
	 * Null until the first add; every add checks `isItemInDownloadList` first, so each pair
	 * appears at most once, and `getDownloadCount` reports its size.
	 */
	private List<VideoItem> mDownloadList = null;
	private OnItemDownloadListener mOnItemDownloadListener = null;
	
	private static DetailsItemDownloadManager mInstance = null;
	private DownloadManager mDownloadManger = null;
	private DownloadDBManager mDownloadDBManager = null;
	
	private DetailsItemDownloadManager() {
		
	}
	
	public interface OnItemDownloadListener{
		public void onDownloadStateChanged(boolean added, VideoInfo info);
		public void onDelete(long albumId, int videoId);
		public void onFinish(VideoInfo info);
	}
	
	private class VideoItem {
		long vid;
		int vidx;
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static DetailsItemDownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new DetailsItemDownloadManager();
		}
		return mInstance;
	}
	
	/**
	 * Besides storing the listener, this looks up the managers and registers the callbacks;
	 * calling it again replaces the screen listener.
	 */
	public void setOnItemDownloadListener(OnItemDownloadListener onItemDownloadListener) {
		this.mOnItemDownloadListener = onItemDownloadListener;
		setDownloadListener();
	}
	
	public boolean isDownloaded(long albumId, int videoId) {
		return isDownloaded(getDownloadState(albumId,videoId));
	}
	
	// state 4 means the download is complete
	public boolean isDownloaded(int state){
		return (state == 4);
	}	
	
	public boolean isDownloading(long albumId, int videoId) {
		return isDownloading(getDownloadState(albumId,videoId));
	}
	
	// states 1 and 2 count as a download in progress
	public boolean isDownloading(int state){
		return (state == 1 || state == 2);
	}
	
	public void updateFirstPlay(long vid, int vidx){
		try {
			if(mDownloadDBManager != null){
				mDownloadDBManager.update(vid, vidx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getDownloadState(VideoInfo info) {
		int state = 0;
		if(info != null) {
			state = getDownloadState(info.getAlbumId(), info.getVideoId());
		}
		return state;
	}
	
	public int getDownloadState(long vid, int videoId) {
		// Returned as is when the manager call throws, and in that case the list is left
		// untouched.
		int status = 3;
		try {
			VideoInfo info = new VideoInfo();
			info.setAlbumId(vid);
			info.setVideoId(videoId);
			status = mDownloadManger.getDownloadState(vid, videoId);
			// Keeps the list in step with each query; for example, state 1 adds the pair and state
			// 4 removes it.
			checkDownloadList(vid, videoId, status);
		} catch (Exception e) {
			Log.e(TAG,"getDownloadState error:" + e);
		}
		
		Log.d(TAG, "state = " + status);
		return status;
	}
	
	public void setDownloadItem(Context context, VideoInfo info, boolean flag) {
		try {
			// The pair is stored before the manager call so that the later `onAdd` for this task
			// is recognised as this screen's item.
			mVideoId =  info.getAlbumId();
			mVideoIdx = info.getVideoId();
			String key = DownloadManager.getTaskKey(mVideoId, mVideoIdx);
			if(flag){
				Log.i(TAG, "setDownloadItem:  add to download, info="+info);
				// The second argument comes from `isAllowAddDownload`, which depends on Wi‑Fi or a
				// stored preference.
				mDownloadManger.addTask(info, isAllowAddDownload(context), false);
				addToDownloadList(mVideoId, mVideoIdx);
			}else{	
				Log.i(TAG, "setDownloadInfo:  stop download, info="+info);
				// Pausing addresses the task by the key built from the same pair, then drops the
				// pair from the list.
				mDownloadManger.pauseTask(key);
				removeItemFromDownloadList(info);
			}
		} catch (Exception e) {
			Log.e(TAG, "setDownloadInfo error:" + e);
		}
	}
	
	private boolean isAllowAddDownload(Context context) {
		// True on Wi‑Fi, or when the int "flag" in the "system" preferences is nonzero; it
		// defaults to 0 when it was never stored.
		return Utils.isWifiNetWorkConnection(context) || context.getSharedPreferences("system", Context.MODE_PRIVATE).getInt("flag", 0) != 0;
	}
	
	public void downloadAll(Context context,ArrayList<VideoInfo> downloadList){
		try {
			if(downloadList != null){
				downloadList.size();
				mDownloadManger.addTasks(downloadList,true);
			}
			// A null list is ignored inside `addToDownloadList`, so this call is harmless after
			// the null check above.
			addToDownloadList(downloadList);
		} catch (Exception e) {
			Log.e(TAG, "downloadAll error:" + e);
		}
	}

	public int getDownloadCount(){
		int count = 0;
		if(mDownloadList != null) {
			count = mDownloadList.size();
		}
		
		Log.d(TAG,"download count = " + count);
		return count;
	}
	
	private void setDownloadListener() {
		if(mDownloadManger == null) {
			mDownloadManger = DownloadService.getDownloadManager();
		}
		if(mDownloadDBManager == null){
			mDownloadDBManager = DownloadDBManager.INSTANCE;
		}
		mDownloadManger.setmDownloadListener(mDownloadListener);
	}
	
	private DownloadListener mDownloadListener = new DownloadListener() {
		
		@Override
		public void onProgress(DownloadInfo downloadInfo) {
			if(downloadInfo != null) {
				Log.d(TAG, "onProgress......................" + downloadInfo.getVideoName());
				long vid = downloadInfo.getAlbumId();
				int vidx = downloadInfo.getVideoId();
				
				try {
					// The state is read back from the manager rather than from the callback data,
					// so the list follows the manager's own record.
					int state = mDownloadManger.getDownloadState(vid, vidx);
					checkDownloadList(vid, vidx, state);
				} catch (Exception e) {
					Log.e(TAG,"onStateChanged error: " + e);
				}
			}
		}
		
		@Override
		public void onFinish(DownloadInfo downloadInfo) {
			if(downloadInfo != null) {
				Log.d(TAG, "onFinish......................" + downloadInfo.getVideoName());
				
				// The finished pair leaves the list before the screen is told, so a count read in
				// the callback already excludes it.
				removeItemFromDownloadList(downloadInfo);
				if(mOnItemDownloadListener != null) {
					mOnItemDownloadListener.onFinish(downloadInfo);
				}
			}
		}
		
		@Override
		public void onError(DownloadInfo downloadInfo, String error,Exception e) {
			// Errors are only logged; the list and the screen listener are left as they were.
			Log.d(TAG, "onError......................" + downloadInfo.getVideoName());
		}
		
		@Override
		public void onRemove(DownloadInfo downloadInfo){
			if(downloadInfo != null) {
				Log.d(TAG, "onRemove......................" + downloadInfo.getVideoName());
				long vid = downloadInfo.getAlbumId();
				int vidx = downloadInfo.getVideoId();
				removeItemFromDownloadList(vid, vidx);
				
				if(mOnItemDownloadListener != null) {
					mOnItemDownloadListener.onDelete(vid, vidx);
				}
			}
		}

		@Override
		public void onAdd(DownloadInfo downloadInfo) {
			super.onAdd(downloadInfo);
			Log.d(TAG, "onAdd......................" + downloadInfo.getVideoName());
			// Tasks added by `downloadAll` reach the screen only if they match the pair last set
			// by `setDownloadItem`.
			if(mVideoId == downloadInfo.getAlbumId() && mVideoIdx == downloadInfo.getVideoId()) {
				if(mOnItemDownloadListener != null) {
					mOnItemDownloadListener.onDownloadStateChanged(true, downloadInfo);
				}
			}
		}
	};
	
	private void addToDownloadList(ArrayList<VideoInfo> list) {
		if(list != null) {
			if(mDownloadList == null) {
				mDownloadList = new ArrayList<VideoItem>();
			}
			
			int size = list.size();
			for(int i = 0; i < size; i++) {
				VideoItem vi = new VideoItem();
				vi.vid = list.get(i).getAlbumId();
				vi.vidx = list.get(i).getVideoId();
				
				// Pairs already tracked, including repeats within the same incoming list, are
				// skipped.
				if(!isItemInDownloadList(vi.vid, vi.vidx)) {
					mDownloadList.add(vi);
				}
			}
		}
	}
	
	private void addToDownloadList(long vid, int vidx) {
		
		if(mDownloadList == null) {
			mDownloadList = new ArrayList<VideoItem>();
		}
		
		if(!isItemInDownloadList(vid, vidx)) {
			VideoItem vi = new VideoItem();
			vi.vid = vid;
			vi.vidx = vidx;
			Log.d(TAG, "addToDownloadList: vid="+vid+", vidx="+vidx);
			mDownloadList.add(vi);
		}
	}
	
	
	private void removeItemFromDownloadList(VideoInfo info) {
		if(info != null) {
			removeItemFromDownloadList(info.getAlbumId(), info.getVideoId());
		}
	}
	
	private void removeItemFromDownloadList(long vid, int vidx) {
		if(mDownloadList != null) {
			int size = mDownloadList.size();
			// The loop breaks right after removing, so it never reads past the shortened list;
			// only the first match goes, which is the only one given the duplicate checks.
			for(int i = 0; i < size; i++) {
				VideoItem vi = mDownloadList.get(i);
				if(vi.vid == vid && vi.vidx == vidx) {
					mDownloadList.remove(vi);
					break;
				}
			}
		}
	}
	
	// states 4, 3, 5 and 0 are not active downloads and leave the list
	private void checkDownloadList(long vid, int vidx, int state){
		Log.d(TAG, "checkDownloadList: vid="+vid+", vidx="+vidx+", state="+state);
		// Any other state, such as 1, 2 or an unlisted value, adds the pair; for example, state 5
		// removes it and state 2 adds it.
		if(state == 4
				|| state == 3
				|| state == 5
				|| state == 0) {
			removeItemFromDownloadList(vid, vidx);
		}else {
			addToDownloadList(vid, vidx);
		}
	}
	
	/**
	 * Linear scan comparing both ids; returns false while the list is still null.
	 */
	private boolean isItemInDownloadList(long vid, int vidx) {
		boolean flag = false;
		if(mDownloadList != null) {
			int size = mDownloadList.size();
			for(int i = 0; i < size; i++) {
				VideoItem vi = mDownloadList.get(i);
				if(vid == vi.vid && vidx == vi.vidx) {
					flag = true;
					break;
				}
			}
		}
		
		return flag;
	}
}

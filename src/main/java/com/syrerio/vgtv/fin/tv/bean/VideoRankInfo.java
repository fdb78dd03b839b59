package com.syrerio.vgtv.fin.tv.bean;

/**
 * One video of a hot-search rank list. tagName (the list name) and columnIndex are set by
 * HotsListAdapter, not sent by the server.
 */
public class VideoRankInfo {
    long videoId;
    int idx;
    String videoName;
    String image;
    String tagName;
    int columnIndex;

    public long getVideoId() {
        return videoId;
    }

    public int getIdx() {
        return idx;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getImage() {
        return image;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }
}

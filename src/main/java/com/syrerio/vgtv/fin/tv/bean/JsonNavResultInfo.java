package com.syrerio.vgtv.fin.tv.bean;

/**
 * One video of a home filter result. hasTopic 1 opens it as a theme.
 */
public class JsonNavResultInfo {
    long videoId;
    int idx;
    int hasTopic;
    String name;
    String image;

    public long getVideoId() {
        return videoId;
    }

    public int getIdx() {
        return idx;
    }

    public int getHasTopic() {
        return hasTopic;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}

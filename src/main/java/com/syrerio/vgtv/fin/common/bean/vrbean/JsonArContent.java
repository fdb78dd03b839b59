package com.syrerio.vgtv.fin.common.bean.vrbean;

/**
 * One AR entry: the image to cache for an episode.
 */
public class JsonArContent {
    int id;
    long videoId;
    int idx;
    String image;

    public int getId() {
        return id;
    }

    public long getVideoId() {
        return videoId;
    }

    public int getIdx() {
        return idx;
    }

    public String getImage() {
        return image;
    }
}

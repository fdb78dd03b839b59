/*
 * Groups a video's name and image with its list of episode records; the setter stores the given
 * list reference and the getter returns that same reference, so changes made through either are
 * shared, and it is null until set.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import java.util.List;

public class JsonVideoEpisodeListDatas {
    String videoName;
    String videoImg;
    List<JsonVideoEpisodeList> episodeList;


    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setEpisodeList(List<JsonVideoEpisodeList> episodeList) {
        this.episodeList = episodeList;
    }

    public List<JsonVideoEpisodeList> getEpisodeList() {
        return episodeList;
    }
}

/*
 * Holds one default search entry: a video id, idx, site, display order, name and image. All six
 * are set together by the only constructor and then read or replaced through getters and setters.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class SearchDefaultInBean {

    /**
     * videoId is an int here, unlike the long ids in the other beans, so an id above
     * Integer.MAX_VALUE cannot be stored.
     */
    private int videoId;//电影Id
    private int idx;//集数

    private int site;//网站
    private int order;//顺序

    private String videoName;
    private String image;

    /**
     * There is no no-argument constructor, so every instance must be built with all six values.
     */
    public SearchDefaultInBean(int videoId, int idx, int site, int order, String videoName, String image) {
        this.videoId = videoId;
        this.idx = idx;
        this.site = site;
        this.order = order;
        this.videoName = videoName;
        this.image = image;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}

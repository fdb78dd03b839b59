/*
 * Holds one recommended video entry: its id, index, length, watch count, name, image and
 * description.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonRecommendList {
    /**
     * The id is a long, while the index, length and watch count are ints.
     */
    long videoId;
    int idx;
    int timeLen;
    int watchNum;
    String name;
    String img;
    String desc;

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setWatchNum(int watchNum) {
        this.watchNum = watchNum;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }


    /**
     * Numeric fields print bare and string fields print in single quotes, so a null string shows
     * as 'null'.
     */
    @Override
    public String toString() {
        return "JsonRecommendList{" +
                "videoId=" + videoId +
                ", idx=" + idx +
                ", timeLen=" + timeLen +
                ", watchNum=" + watchNum +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}

/*
 * Records where playback of one video episode stopped and derives how far through it that is as a
 * whole percentage. stopTime and timeLen feed getPercent, which caches its result in percent.
 * Their setters reset percent to 0 so the next call recomputes it. The other fields are stored and
 * returned unchanged.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class PlaybackRecord {

    long userId;
    long videoId;
    int idx;
    int site;
    int weekType;
    long updateTime;
    int stopTime;
    int timeLen;

    String img;
    String desc;
    String name;
    String episodeName;
    /**
     * 0 doubles as "not yet computed", so a genuine result of 0 is recomputed on every call.
     */
    int percent = 0;

    public PlaybackRecord() {
    }

    /**
     * Leaves percent at 0, so the first getPercent call computes it from the given stopTime and
     * timeLen.
     */
    public PlaybackRecord(long videoId, int idx, int stopTime, int timeLen) {
        this.videoId = videoId;
        this.idx = idx;
        this.stopTime = stopTime;
        this.timeLen = timeLen;
    }
    public void setSite(int site){
        this.site= site;
    }

    public void setWeekType(int weekType){
        this.weekType = weekType;
    }

    public int getWeekType(){
        return weekType;
    }

    public int getSite() {
        return site;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
    public int getIdx() {
        return idx;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    public long getUserId() {
        return userId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }
    public long getVideoId() {
        return videoId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public long getUpdateTime() {
        return updateTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
        this.percent = 0;
    }
    public int getStopTime() {
        return stopTime;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
        this.percent = 0;
    }
    public int getTimeLen() {
        return timeLen;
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

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }
    public String getEpisodeName() {
        return episodeName;
    }

    // Computed and cached until stopTime or timeLen is set; stopTime is clamped to timeLen
    public int getPercent() {
        // Integer arithmetic: stopTime 30 and timeLen 120 give 3000 / 120 = 25, and stopTime 59
        // gives 49, truncated. With timeLen 0 or below nothing is computed and 0 is returned.
        if (percent == 0 && timeLen > 0) {
            if (stopTime > timeLen) {
                // The clamped value is written back, so stopTime 90 with timeLen 60 becomes 60,
                // later getStopTime calls return 60, and percent comes out as 100.
                stopTime = timeLen;
            }
            percent = stopTime * 100 / timeLen;
        }
        return percent;
    }

    @Override
    public String toString() {
        return "PlaybackRecord[userId:" + userId
            + ", videoId:"+videoId
            +", videoIdx:"+idx
            + ", episodeName=" + episodeName
            + ", name=" + name
            + ", stopTime:" + stopTime
            + ", timeLen:" + timeLen
            + ", updateTime:" + updateTime
            + ", img:" + img
            + "]";
    }
    
}

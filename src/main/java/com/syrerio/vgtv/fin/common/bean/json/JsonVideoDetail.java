/*
 * Holds the details of one video as plain values: sixteen package-private fields, each with a
 * setter that stores its argument and a getter that returns it unchanged. Nothing here validates,
 * converts or links the fields to one another, so any rule between them, such as how nextIdx
 * relates to idx, is the caller's to keep. toString prints every field for logging or debugging.
 */
package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Fields have default (package) access, so classes in the same package can read or write them
 * directly without going through the accessors.
 */
public class JsonVideoDetail {
    /**
     * The field keeps its underscored name while its accessors are named getDownloadRate and
     * setDownloadRate, so code that looks members up by name must use the form it relies on.
     */
    int download_rate;
    int idx;
    int nextIdx;
    int offlineCache;
    int videoNum;
    int collected;
    int watchNum;
    /**
     * The two ids are long while idx, nextIdx and the counters are int; passing an id through an
     * int variable would truncate it.
     */
    long nextVideoId;
    long videoId;
    String desc;
    String videoName;
    String image;
    String shareUrl;
    String onlineTime;
    /**
     * hasTopic is an int, not a boolean, so callers test its value themselves; it stays 0 when
     * never set.
     */
    int hasTopic;
    String topicUrl;



    public void setDownloadRate(int download_rate) {
        this.download_rate = download_rate;
    }
    public int getDownloadRate() {
        return download_rate;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
    public int getIdx() {
        return idx;
    }

    public void setNextIdx(int nextIdx) {
        this.nextIdx = nextIdx;
    }
    public int getNextIdx() {
        return nextIdx;
    }

    public void setOfflineCache(int offlineCache) {
        this.offlineCache = offlineCache;
    }
    public int getOfflineCache() {
        return offlineCache;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }
    public int getVideoNum() {
        return videoNum;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }
    public int getCollected() {
        return collected;
    }

    public void setWatchNum(int watchNum) {
        this.watchNum = watchNum;
    }
    public int getWatchNum() {
        return watchNum;
    }

    public void setNextVideoId(long nextVideoId) {
        this.nextVideoId = nextVideoId;
    }
    public long getNextVideoId() {
        return nextVideoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }
    public long getVideoId() {
        return videoId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getDesc() {
        return desc;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
    public String getVideoName() {
        return videoName;
    }

    public void setImage(String image) {
        this.image = image;
    }
    public String getImage() {
        return image;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    public String getShareUrl() {
        return shareUrl;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }
    public String getOnlineTime() {
        return onlineTime;
    }
    public int getHasTopic() {
        return hasTopic;
    }

    public void setHasTopic(int hasTopic) {
        this.hasTopic = hasTopic;
    }

    public String getTopicUrl() {
        return topicUrl;
    }
    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, so a null string prints as
        // 'null' and an empty one as ''.
        return "JsonVideoDetail{" +
                "download_rate=" + download_rate +
                ", idx=" + idx +
                ", nextIdx=" + nextIdx +
                ", offlineCache=" + offlineCache +
                ", videoNum=" + videoNum +
                ", collected=" + collected +
                ", watchNum=" + watchNum +
                ", nextVideoId=" + nextVideoId +
                ", videoId=" + videoId +
                ", desc='" + desc + '\'' +
                ", videoName='" + videoName + '\'' +
                ", image='" + image + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", onlineTime='" + onlineTime + '\'' +
                ", hasTopic=" + hasTopic +
                ", topicUrl='" + topicUrl + '\'' +

                '}';
    }
}

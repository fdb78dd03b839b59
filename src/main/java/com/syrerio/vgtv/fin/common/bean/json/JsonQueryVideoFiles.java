/*
 * Builds playback URLs for three renditions (high, middle, low) from a base videoPath, a language
 * folder chosen by currentLanguage, and each rendition's file name. The language field is stored
 * but not used in any URL.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonQueryVideoFiles {
    /**
     * The path segment that is placed between videoPath and the file name. The en segment is used
     * only when currentLanguage is 2; any other value, including 0, picks the cn segment.
     */
    private static final String CN_VIDEO_TAG = "cn/video.ssm/";
    private static final String EN_VIDEO_TAG = "en/video.ssm/";
    int currentLanguage;
    int language;
    String videoPath;

    JsonVideoRateInfo high;
    JsonVideoRateInfo middle;
    JsonVideoRateInfo low;

    public void setCurrentLanguage(int currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public int getCurrentLanguage() {
        return currentLanguage;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setHigh(JsonVideoRateInfo high) {
        this.high = high;
    }

    public JsonVideoRateInfo getHigh() {
        return high;
    }

    public void setMiddle(JsonVideoRateInfo middle) {
        this.middle = middle;
    }

    public JsonVideoRateInfo getMiddle() {
        return middle;
    }

    public void setLow(JsonVideoRateInfo low) {
        this.low = low;
    }

    public JsonVideoRateInfo getLow() {
        return low;
    }

    /**
     * The result is plain concatenation: videoPath "base/", currentLanguage 2 and a high file name
     * "a" give "base/en/video.ssm/a". A null videoPath becomes the text "null", and a null high
     * throws NullPointerException.
     */
    public String getHighRateUrl() {
        return videoPath + (currentLanguage ==2?EN_VIDEO_TAG:CN_VIDEO_TAG) + high.getFileName();
    }

    public String getMidleRateUrl() {
        return videoPath + (currentLanguage ==2?EN_VIDEO_TAG:CN_VIDEO_TAG) + middle.getFileName();
    }

    public String getLowRateUrl() {
        return videoPath + (currentLanguage ==2?EN_VIDEO_TAG:CN_VIDEO_TAG) + low.getFileName();
    }

    /**
     * Returns the same prefix as the rate URLs but without a file name.
     */
    public String getTsPath(){
        return videoPath + (currentLanguage ==2?EN_VIDEO_TAG:CN_VIDEO_TAG);
    }
}

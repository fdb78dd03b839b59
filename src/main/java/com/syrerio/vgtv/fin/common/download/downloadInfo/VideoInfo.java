/*
 * Holds the episode data that a download carries, and writes it to a Parcel after the VideoItem
 * part. Each field has a matching column in DownloadDBManager, which fills it through these
 * setters. DownloadInfo chains its own parcel code onto this one, so the write order here and the
 * read order in the Parcel constructor must match field for field.
 */
package com.syrerio.vgtv.fin.common.download.downloadInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode: albumId is the video id, videoId the episode idx. httpUrl is the local m3u8 path
 * once it is downloaded.
 */
public class VideoInfo extends VideoItem {
    private long albumId;
    private int videoId;
    private String albumName;
    private String albumImgUrl;
    private String backImage;
    private String videoName;
    private String videoImgUrl;
    private String desc;
    private String httpUrl;
    /**
     * DownloadDBManager.update(albumId, videoId) stores 1 to mark the episode played; nothing here
     * restricts the value.
     */
    private int playedFlag;

    public VideoInfo() {
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumImgUrl() {
        return albumImgUrl;
    }

    public void setAlbumImgUrl(String albumImgUrl) {
        this.albumImgUrl = albumImgUrl;
    }

    public String getBackImage() {
        return backImage;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public int getPlayedFlag() {
        return playedFlag;
    }

    public void setPlayedFlag(int playedFlag) {
        this.playedFlag = playedFlag;
    }

    /**
     * Changing this order without changing the constructor the same way would corrupt every field
     * read after the change, including DownloadInfo's.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.albumId);
        dest.writeInt(this.videoId);
        dest.writeString(this.albumName);
        dest.writeString(this.albumImgUrl);
        dest.writeString(this.backImage);
        dest.writeString(this.videoName);
        dest.writeString(this.videoImgUrl);
        dest.writeString(this.desc);
        dest.writeString(this.httpUrl);
        dest.writeInt(this.playedFlag);
    }

    /**
     * Protected so that DownloadInfo's Parcel constructor can chain to it; super(in) first
     * consumes the VideoItem part of the parcel.
     */
    protected VideoInfo(Parcel in) {
        super(in);
        this.albumId = in.readLong();
        this.videoId = in.readInt();
        this.albumName = in.readString();
        this.albumImgUrl = in.readString();
        this.backImage = in.readString();
        this.videoName = in.readString();
        this.videoImgUrl = in.readString();
        this.desc = in.readString();
        this.httpUrl = in.readString();
        this.playedFlag = in.readInt();
    }

    /**
     * Builds a plain VideoInfo; DownloadInfo declares its own CREATOR so that its extra fields are
     * read back.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out names, images, description, URL and played flag, and prints only the two ids
        // and the episode name.
        return "VideoInfo{albumId=" + albumId + ", videoId=" + videoId + ", videoName='" + videoName + "'}";
    }
}

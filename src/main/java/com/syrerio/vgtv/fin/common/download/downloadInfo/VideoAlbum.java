/*
 * Parcelable album entity that extends VideoItem with album metadata, aggregate download figures
 * (total and current size, progress, speed, state) and a list of DownloadInfo entries. Parceling
 * writes the superclass fields first and then this class's fields in one fixed order, which the
 * Parcel constructor reads back in the same order. Equality and hashing use albumId alone, so
 * albums with the same id compare equal whatever their other contents.
 */
package com.syrerio.vgtv.fin.common.download.downloadInfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *实体 专辑 有视频属性
 */
public class VideoAlbum extends VideoItem {
    private long albumId;

    private String albumName;

    private String albumImgUrl;

    //专辑总大小
    private long albumTotalSize;
    //进度
    private int albumProgress;
    //下载速度
    private long albumSpeed;

    //下载状态
    private int albumState = 0;
    //已下载大小
    private long albumCurSize;
    /**
     * 视频页的个数
     */
    private int videoNum;
    //包含的视频资源
    private ArrayList<DownloadInfo> videoInfos = new ArrayList<>();

    private int playedFlag;

    public VideoAlbum() {
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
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

    public List<DownloadInfo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(List<DownloadInfo> videoInfos) {
        // The list must be an ArrayList or null, because it is cast, not copied; the caller's list
        // object is kept, so later changes to it show here.
        this.videoInfos = (ArrayList<DownloadInfo>) videoInfos;
    }

    public void add(DownloadInfo videoInfo) {
        // The list can be null after setVideoInfos(null) or after unparceling a null list, so it
        // is recreated before adding.
        if (videoInfos == null) {
            videoInfos = new ArrayList<>();
        }
        // Null entries are ignored, and an entry already present under DownloadInfo's equals is
        // not added again.
        if (videoInfo != null && !videoInfos.contains(videoInfo)) {
            videoInfos.add(videoInfo);
        }
    }

    public int getAlbumState() {
        return albumState;
    }

    public void setAlbumState(int albumState) {
        this.albumState = albumState;
    }

    public long getAlbumTotalSize() {
        return albumTotalSize;
    }

    public void setAlbumTotalSize(long albumTotalSize) {
        this.albumTotalSize = albumTotalSize;
    }

    public long getAlbumCurSize() {
        return albumCurSize;
    }

    public void setAlbumCurSize(long albumCurSize) {
        this.albumCurSize = albumCurSize;
    }

    public int getAlbumProgress() {
        return albumProgress;
    }

    public void setAlbumProgress(int albumProgress) {
        this.albumProgress = albumProgress;
    }

    public long getAlbumSpeed() {
        return albumSpeed;
    }

    public void setAlbumSpeed(long albumSpeed) {
        this.albumSpeed = albumSpeed;
    }

    public int getPlayedFlag() {
        return playedFlag;
    }

    public void setPlayedFlag(int playedFlag) {
        this.playedFlag = playedFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first because the Parcel constructor calls super(in) before reading
        // this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.albumId);
        dest.writeString(this.albumName);
        dest.writeString(this.albumImgUrl);
        dest.writeLong(this.albumTotalSize);
        dest.writeInt(this.albumProgress);
        dest.writeLong(this.albumSpeed);
        dest.writeInt(this.videoNum);
        dest.writeLong(this.albumCurSize);
        dest.writeInt(this.albumState);
        dest.writeTypedList(this.videoInfos);
        dest.writeInt(this.playedFlag);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side must
     * be added at the same position on the other, or every later value is read from the wrong
     * offset.
     */
    protected VideoAlbum(Parcel in) {
        super(in);
        this.albumId = in.readLong();
        this.albumName = in.readString();
        this.albumImgUrl = in.readString();
        this.albumTotalSize = in.readLong();
        this.albumProgress = in.readInt();
        this.albumSpeed = in.readLong();
        this.videoNum = in.readInt();
        this.albumCurSize = in.readLong();
        this.albumState = in.readInt();
        // A list written as null comes back as null here rather than as an empty list.
        this.videoInfos = in.createTypedArrayList(DownloadInfo.CREATOR);
        this.playedFlag = in.readInt();
    }

    public static final Parcelable.Creator<VideoAlbum> CREATOR = new Parcelable.Creator<VideoAlbum>() {
        @Override
        public VideoAlbum createFromParcel(Parcel source) {
            return new VideoAlbum(source);
        }

        @Override
        public VideoAlbum[] newArray(int size) {
            return new VideoAlbum[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof means an instance of a subclass never
        // equals a plain VideoAlbum.
        if (o == null || getClass() != o.getClass()) return false;

        VideoAlbum album = (VideoAlbum) o;

        return albumId == album.albumId;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 so both halves count; for albumId (1L << 32) + 5
        // the result is 5 ^ 1 = 4.
        return (int) (albumId ^ (albumId >>> 32));
    }

    @Override
    public String toString() {
        // Leaves out playedFlag and all superclass fields except isChecked().
        return "VideoAlbum{" +
                "albumId=" + albumId +
                ", isChecked='" + isChecked() + '\'' +
                ", albumName='" + albumName + '\'' +
                ", albumImgUrl='" + albumImgUrl + '\'' +
                ", albumTotalSize=" + albumTotalSize +
                ", albumProgress=" + albumProgress +
                ", albumSpeed=" + albumSpeed +
                ", state=" + albumState +
                ", albumCurSize=" + albumCurSize +
                ", videoNum=" + videoNum +
                ", videoInfos=" + videoInfos +
                '}';
    }
}

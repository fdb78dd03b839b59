/*
 * Extends the episode data of VideoInfo with the download progress of one task, and the same
 * object moves between DownloadDBManager rows, the running DownloadTask and the UI handler. The
 * parcel form writes the VideoInfo part first, then these fields in a fixed order, and leaves out
 * the task reference. Identity rests on taskKey alone, so lists and sets treat two infos with one
 * key as the same entry whatever their progress.
 */
package com.syrerio.vgtv.fin.common.download.downloadInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrerio.vgtv.fin.common.download.DownloadTask;

/**
 * The download state of one episode, keyed by taskKey. Every field but the task and the speed is a
 * column of DownloadDBManager. state takes the values of DownloadManager (NONE ... DELETE).
 */
public class DownloadInfo extends VideoInfo {
    /**
     * The identity used by equals and hashCode and the primary key of the stored row; two null
     * keys count as equal.
     */
    private String taskKey;
    private String fileName;
    private String targetPath;
    /**
     * DownloadUIHandler reads this into msg.arg1 at the moment a message is posted, so a later
     * change does not affect that message.
     */
    private int state;
    private int progress;
    private long downloadLength;
    private long totalLength;
    /**
     * Parcelled but not stored, so it is 0 for every info that getAll returns.
     */
    private long networkSpeed;
    private int tsTotalCount;
    /**
     * toString prints it against tsTotalCount as done/total, for example 3/10.
     */
    private int tsDownloadCount;
    private boolean error;
    /**
     * Kept as the raw int; isVR treats only 1 as VR.
     */
    private int vr;
    /**
     * Neither stored nor parcelled, so it is null after getAll or unparcelling until setTask is
     * called.
     */
    private DownloadTask task;

    public DownloadInfo() {
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public int getTsTotalCount() {
        return tsTotalCount;
    }

    public void setTsTotalCount(int tsTotalCount) {
        this.tsTotalCount = tsTotalCount;
    }

    public int getTsDownloadCount() {
        return tsDownloadCount;
    }

    public void setTsDownloadCount(int tsDownloadCount) {
        this.tsDownloadCount = tsDownloadCount;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Stored as 1 (VR) or 0.
     */
    public boolean isVR() {
        // Any value but 1 gives false; for example, vr 2 is not VR.
        return vr == 1;
    }

    public void setVR(int vr) {
        this.vr = vr;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The task stays behind; the Parcel constructor reads the rest back in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.taskKey);
        dest.writeString(this.fileName);
        dest.writeString(this.targetPath);
        dest.writeInt(this.state);
        dest.writeInt(this.progress);
        dest.writeLong(this.downloadLength);
        dest.writeLong(this.totalLength);
        dest.writeLong(this.networkSpeed);
        dest.writeInt(this.tsTotalCount);
        dest.writeInt(this.tsDownloadCount);
        // Written as a byte because the constructor reads a byte and treats any non-zero value as
        // true.
        dest.writeByte(this.error ? (byte) 1 : (byte) 0);
        dest.writeInt(this.vr);
    }

    /**
     * Must read fields in exactly the order writeToParcel wrote them, after super(in) has consumed
     * the VideoInfo part; a mismatch shifts every later field. task stays null.
     */
    protected DownloadInfo(Parcel in) {
        super(in);
        this.taskKey = in.readString();
        this.fileName = in.readString();
        this.targetPath = in.readString();
        this.state = in.readInt();
        this.progress = in.readInt();
        this.downloadLength = in.readLong();
        this.totalLength = in.readLong();
        this.networkSpeed = in.readLong();
        this.tsTotalCount = in.readInt();
        this.tsDownloadCount = in.readInt();
        this.error = in.readByte() != 0;
        this.vr = in.readInt();
    }

    /**
     * Hides VideoInfo.CREATOR, so unparcelling through this class builds a DownloadInfo rather
     * than a plain VideoInfo.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * One entry per task key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of instanceof means a subclass instance never equals a
        // DownloadInfo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        DownloadInfo info = (DownloadInfo) o;
        // Only the key counts: two infos with key k, one at progress 10 and the other at 90, are
        // equal.
        return taskKey != null ? taskKey.equals(info.taskKey) : info.taskKey == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: infos with equal keys hash alike, and a null key hashes to 0.
        return taskKey != null ? taskKey.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DownloadInfo{albumId=" + getAlbumId() + ", videoId=" + getVideoId() + ", state=" + state
                + ", progress=" + progress + ", ts=" + tsDownloadCount + "/" + tsTotalCount
                + ", targetPath='" + targetPath + "'}";
    }
}

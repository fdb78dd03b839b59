/*
 * Keeps one checked flag for items shown in selection lists and carries it through a Parcel as a
 * single byte, 1 when checked and 0 otherwise.
 */
package com.syrerio.vgtv.fin.common.download.downloadInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the download entities: whether the item is checked in a selection list.
 */
public class VideoItem implements Parcelable {
    private boolean isChecked;

    public VideoItem() {
    }

    protected VideoItem(Parcel in) {
        // Any nonzero byte reads as checked; this must read from the position where writeToParcel
        // wrote that byte.
        this.isChecked = in.readByte() != 0;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }
}

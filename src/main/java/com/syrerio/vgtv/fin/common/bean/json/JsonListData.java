/*
 * Lets a list of JsonVideoPath travel through an Android Parcel. writeToParcel writes the list as
 * a typed list, and CREATOR rebuilds an instance through the Parcel constructor, which reads the
 * list back with JsonVideoPath.CREATOR. The write and read steps must stay in matching order and
 * use the same element type.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JsonListData implements Parcelable {
    private ArrayList<JsonVideoPath> list;

    /**
     * This is the only constructor, so every instance comes from a Parcel; setPathList can swap
     * the list afterwards.
     */
    public JsonListData(Parcel in){
        list=in.createTypedArrayList(JsonVideoPath.CREATOR);

    }

    public ArrayList<JsonVideoPath> getPathList() {
        return list;
    }

    public void setPathList(ArrayList<JsonVideoPath> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "JsonListData{" +
                "list=" + list +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written. Any other state would also have to be written here and read in
        // the constructor in the same order.
        dest.writeTypedList(list);

    }

    @Override
    public int describeContents() {
        // Returning 0 reports no special parcel contents such as file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<JsonListData> CREATOR =
            new Parcelable.Creator<JsonListData>() {


                public JsonListData createFromParcel(Parcel in) {
                    return new JsonListData(in);
                }

                // Returns an array of the requested size filled with nulls, as Parcelable.Creator
                // requires.
                public JsonListData[] newArray(int size) {
                    return new JsonListData[size];
                }
            };
}

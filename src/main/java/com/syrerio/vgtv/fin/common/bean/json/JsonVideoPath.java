/*
 * Describes one list item: the text, images, navigation target and position it shows, plus a
 * viewType meant to hold one of the class's constants. Gson maps the JSON key "goto" onto igoto.
 * The class is Parcelable, and writeToParcel and the Parcel constructor move all thirteen fields
 * in the same order. Several constructors fill different subsets of fields and leave the rest at
 * their defaults.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class JsonVideoPath implements Parcelable {
    private int viewType;

    /**
     * Values meant for viewType; setViewType accepts any int, and nothing in this class checks it
     * against these constants.
     */
    public static final int VIEW_TYPE_SINGLE_SMALL = 10;
    public static final int VIEW_TYPE_SINGLE_LARGE = 11;
    public static final int VIEW_TYPE_RECTANGLE_PORT = 21;
    public static final int VIEW_TYPE_RECTANGLE_LAND = 22;
    public static final int VIEW_TYPE_SQUARED_RECTANGLE = 40;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    private String name;
    private String desc;
    private String img;
    private String backImg;
    private String brief;
    private String type;
    /**
     * goto is a reserved word in Java and cannot name a field, so SerializedName binds that JSON
     * key to igoto instead.
     */
    @SerializedName("goto")
    private String igoto;
    private int idx;
    /**
     * index is stored, parcelled and exposed apart from idx; setting one never changes the other.
     */
    private int index;
    private int recommend;
    private int hasTopic;
    private String video;

    public JsonVideoPath() {
    }

    /**
     * Takes type last and hasTopic after idx, while the next constructor takes type before igoto;
     * both have several String parameters in a row, so arguments given in the wrong order still
     * compile. backImg, brief, index, recommend and viewType stay at their defaults.
     */
    public JsonVideoPath(String name, String desc, String img, String igoto, int idx,int hasTopic, String video, String type) {
        this.name = name;
        this.desc = desc;
        this.img = img;
        this.igoto = igoto;
        this.idx = idx;
        this.hasTopic = hasTopic;
        this.video = video;
        this.type = type;
    }

    /**
     * Leaves hasTopic at 0, along with backImg, brief, index, recommend and viewType.
     */
    public JsonVideoPath(String name, String desc, String img, String type, String igoto, int idx, String video) {
        this.name = name;
        this.desc = desc;
        this.img = img;
        this.type = type;
        this.igoto = igoto;
        this.idx = idx;
        this.video = video;
    }

    /**
     * Must read fields in the same order writeToParcel writes them, since Parcel values carry no
     * names; a mismatch shifts every following value.
     */
    protected JsonVideoPath(Parcel in) {
        name = in.readString();
        desc = in.readString();
        img = in.readString();
        backImg = in.readString();
        brief = in.readString();
        type = in.readString();
        igoto = in.readString();
        idx = in.readInt();
        index = in.readInt();
        viewType = in.readInt();
        recommend = in.readInt();
        hasTopic = in.readInt();
        video = in.readString();
    }

    /**
     * Sets only img; every other field stays null or 0.
     */
    public JsonVideoPath(String img) {
        this.img = img;
    }

    public static final Creator<JsonVideoPath> CREATOR = new Creator<JsonVideoPath>() {
        @Override
        public JsonVideoPath createFromParcel(Parcel in) {
            return new JsonVideoPath(in);
        }

        @Override
        public JsonVideoPath[] newArray(int size) {
            return new JsonVideoPath[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBackImg() {
        return backImg;
    }
    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIgoto() {
        return igoto;
    }

    public void setIgoto(String igoto) {
        this.igoto = igoto;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }
    public void setHasTopic(int isTopic) {
        this.hasTopic= isTopic;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
    public int getHasTopic() {
        // Each call writes an error-level log line with the current value before returning it, so
        // calling this once per item or per bind adds one log entry each time.
        Log.e("HomeRecyclerAdapter","video onCick-----####￥￥￥"+hasTopic);
        return hasTopic;
    }

    @Override
    public String toString() {
        return "JsonVideoPath{" +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", img='" + img + '\'' +
                ", backImg='" + backImg + '\'' +
                ", type='" + type + '\'' +
                ", igoto='" + igoto + '\'' +
                ", idx=" + idx +
                ", hasTopic2222=" + hasTopic +
                ", video='" + video + '\'' +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // viewType is written here after index even though it is declared first, and the Parcel
        // constructor reads it at the same position.
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(img);
        dest.writeString(backImg);
        dest.writeString(brief);
        dest.writeString(type);
        dest.writeString(igoto);
        dest.writeInt(idx);
        dest.writeInt(index);
        dest.writeInt(viewType);
        dest.writeInt(recommend);
        dest.writeInt(hasTopic);
        dest.writeString(video);
    }
}

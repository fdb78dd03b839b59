/*
 * Carries one episode's data and lets Android move it between components as a Parcelable. Values
 * enter through the constructors or setters, or from a Parcel via CREATOR. They leave through the
 * getters or writeToParcel, whose write order the Parcel constructor reads back field by field.
 * The desc and description fields back two getters that each fall back on the other, so either
 * text can fill in when the other is blank.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class JsonVideoEpisodeList implements Parcelable {
    long videoId;
    String id;
    int userId;
    int site;
    String createTime;
    int idx;
    String name;
    String img;
    String desc;
    /**
     * description and desc are two separate stores; setDesc and setDescription each write only
     * their own field, and the two getters choose between them.
     */
    String description;
    String videoName;
    String localUrl;

    String timelen;
    String backImg;

    boolean isPlayed ;
    int  hasTopic;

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

    public void setDescription(String description) {
        this.description = description;
    }

    // Prefers desc, falls back to description
    public String getDescription() {
        // TextUtils.isEmpty counts both null and "" as empty. With desc "A" and description "B"
        // this returns "A"; with desc "" and description null it returns null.
        if (!TextUtils.isEmpty(desc)) {
            return desc;
        } else {
            return description;
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    // Prefers description, falls back to desc
    public String getDesc() {
        // With desc "A" and description "B" this returns "B", while getDescription returns "A" for
        // the same object.
        if (!TextUtils.isEmpty(description)) {
            return description;
        } else {
            return desc;
        }
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return this.localUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getTimelen() {
        return timelen;
    }

    public void setTimelen(String timelen) {
        this.timelen = timelen;
    }

    public void setPlayed(boolean isPlayed){
        this.isPlayed=isPlayed;
    }
    public boolean getPlayed(){
        return isPlayed;
    }

    public int getHasTopic() {
        return hasTopic;
    }

    public void setHasTopic(int hasTopic) {
        this.hasTopic = hasTopic;
    }

    @Override
    public String toString() {
        return "JsonVideoEpisodeList{" +
                "videoId=" + videoId +
                ", id='" + id + '\'' +
                ", userId=" + userId +
                ", site=" + site +
                ", createTime='" + createTime + '\'' +
                ", idx=" + idx +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", desc='" + desc + '\'' +
                ", description='" + description + '\'' +
                ", videoName='" + videoName + '\'' +
                ", localUrl='" + localUrl + '\'' +
                ", timelen='" + timelen + '\'' +
                ", backImg='" + backImg + '\'' +
                ", isPlayed=" + isPlayed +
                ", hasTopic=" + hasTopic +
                '}';
    }

    /**
     * Leaves every field at its default: 0 for numbers, null for strings and false for isPlayed.
     */
    public JsonVideoEpisodeList() {}

        /**
         * Sets only videoId, idx, name, img and desc; the rest keep their defaults, and both
         * getDescription and getDesc return desc unless description is set later.
         */
        public JsonVideoEpisodeList(long videoId, int idx, String name, String img, String desc) {
        this.videoId = videoId;
        this.idx = idx;
        this.name = name;
        this.img = img;
        this.desc = desc;
    }

    /**
     * Reads the sixteen fields in exactly the order writeToParcel writes them; Parcel values carry
     * no names, so adding, removing or reordering a field on one side only shifts every later
     * read.
     */
    protected JsonVideoEpisodeList(Parcel in) {
        videoId = in.readLong();
        id = in.readString();
        idx = in.readInt();
        userId = in.readInt();
        site = in.readInt();
        createTime = in.readString();
        name = in.readString();
        img = in.readString();
        desc = in.readString();
        description = in.readString();
        videoName = in.readString();
        localUrl = in.readString();
        timelen = in.readString();
        backImg = in.readString();
        // isPlayed travels as one byte, and any non-zero value reads back as true.
        isPlayed = in.readByte() != 0;
        hasTopic = in.readInt();
    }

    /**
     * Android rebuilds instances from a Parcel through this field, so it has to stay public,
     * static and named CREATOR.
     */
    public static final Creator<JsonVideoEpisodeList> CREATOR = new Creator<JsonVideoEpisodeList>() {
        @Override
        public JsonVideoEpisodeList createFromParcel(Parcel in) {
            return new JsonVideoEpisodeList(in);
        }

        @Override
        public JsonVideoEpisodeList[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new JsonVideoEpisodeList[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(videoId);
        dest.writeString(id);
        dest.writeInt(idx);
        dest.writeInt(userId);
        dest.writeInt(site);
        dest.writeString(createTime);
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(desc);
        dest.writeString(description);
        dest.writeString(videoName);
        dest.writeString(localUrl);
        dest.writeString(timelen);
        dest.writeString(backImg);
        // Writes 1 for true and 0 for false, matching the != 0 test in the Parcel constructor.
        dest.writeByte((byte) (isPlayed ? 1 : 0));
        dest.writeInt(hasTopic);
    }
}

/*
 * Names one hot-search rank group and holds its entries as VideoRankInfo items. DataSearchHotRank
 * keeps a list of these, so this toString appears nested inside the parent's output.
 */
package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

public class VideoRankList {


    String name;

    List<VideoRankInfo> hotSearchList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VideoRankInfo> getHotSearchList() {
        return hotSearchList;
    }

    public void setHotSearchList(List<VideoRankInfo> hotSearchList) {
        this.hotSearchList = hotSearchList;
    }

    @Override
    public String toString() {
        return "VideoRankList[name:" + name + ", hotSearchList:" + hotSearchList + "]";
    }
}

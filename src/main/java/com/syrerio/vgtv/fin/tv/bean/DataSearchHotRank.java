/*
 * Holds a list of named hot-search rank groups, each a VideoRankList, and toString prints the
 * whole nested list.
 */
package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

public class DataSearchHotRank {

    List<VideoRankList> info;

    public List<VideoRankList> getInfo() {
        return info;
    }

    public void setInfo(List<VideoRankList> info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "DataSearchHotRank[info:" + info + "]";
    }

}

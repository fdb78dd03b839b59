/*
 * Holds a list of JsonVideoEpisodeList entries. There is no constructor, so getList returns null
 * until setList is called.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import java.util.ArrayList;

public class JsonCollectList {
    private ArrayList<JsonVideoEpisodeList> list;

    public ArrayList<JsonVideoEpisodeList> getList() {
        return list;
    }

    public void setList(ArrayList<JsonVideoEpisodeList> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Relies on each element's toString for the printed contents.
        return "JsonCollectList{" +
                "list=" + list +
                '}';
    }
}

/*
 * Holds a list of JsonPageContent entries. The list is null until setList is called, because no
 * constructor fills it.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import java.util.ArrayList;

public class JsonIndex {
    private ArrayList<JsonPageContent> list;

    public ArrayList<JsonPageContent> getList() {
        return list;
    }

    public void setList(ArrayList<JsonPageContent> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Prints "list=null" when nothing has been set.
        return "JsonIndex{" +
                "list=" + list +
                '}';
    }
}

/*
 * Wraps a list of JsonVideoPath entries, which is set through the constructor or the setter.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import java.util.List;

public class Datas {
    private List<JsonVideoPath> list;

    public Datas(List<JsonVideoPath> list) {
        this.list = list;
    }

    public List<JsonVideoPath> getList() {
        return list;
    }

    public void setList(List<JsonVideoPath> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Uses the list's own toString, so it prints "list=null" when no list is held.
        return "Datas{" +
                "list=" + list +
                '}';
    }
}

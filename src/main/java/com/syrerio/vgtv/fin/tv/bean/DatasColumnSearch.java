/*
 * Carries a column search result: an overall count and a list of per-column category results,
 * which toString prints together.
 */
package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

public class DatasColumnSearch {

    int allCount;    // 全部的视频的个数(Number)
    /**
     * Stays null until set, and toString then prints "null" for it.
     */
    List<ColumnSearchCategory> columns;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public List<ColumnSearchCategory> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnSearchCategory> columns) {
        this.columns = columns;
    }

    @Override
    public String toString() {
        return "DatasColumnSearch[allCount:" + allCount + ", columns:" + columns + "]";
    }

}

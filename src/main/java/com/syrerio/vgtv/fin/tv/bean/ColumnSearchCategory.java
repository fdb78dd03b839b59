package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

/**
 * One column of a search result. type "1" shows its entries as themes.
 */
public class ColumnSearchCategory {
    String columnName;
    int count;
    String type;
    List<ColumnSearchInfo> list;

    public String getColumnName() {
        return columnName;
    }

    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public List<ColumnSearchInfo> getList() {
        return list;
    }
}

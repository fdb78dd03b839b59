/*
 * Read-only entry of a search column: each field has a getter and no setter, so callers only read
 * its name, text, image and ids.
 */
package com.syrerio.vgtv.fin.tv.bean;

/**
 * One video of a search result column.
 */
public class ColumnSearchInfo {
    String name;
    String description;
    String image;
    long videoid;
    int idx;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public long getVideoid() {
        return videoid;
    }

    public int getIdx() {
        return idx;
    }
}

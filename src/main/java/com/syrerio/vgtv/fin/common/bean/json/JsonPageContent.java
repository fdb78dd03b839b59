package com.syrerio.vgtv.fin.common.bean.json;

/**
 * One home page (category). dataUrl gives its content list and navUrl its filter bar. A page
 * is the same page when name and pageId match, as in the albums table.
 */
public class JsonPageContent {
    String name;
    int pageId;
    String dataUrl;
    String navUrl;
    String img;
    String style;
    long updateTime;
    int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getNavUrl() {
        return navUrl;
    }

    public void setNavUrl(String navUrl) {
        this.navUrl = navUrl;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Style "2" is the brand layout; any other style, or none, is the default one.
     */
    public boolean isBrandStyle() {
        return "2".equals(style);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JsonPageContent)) {
            return false;
        }
        JsonPageContent other = (JsonPageContent) o;
        return pageId == other.pageId && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * pageId + (name != null ? name.hashCode() : 0);
    }
}

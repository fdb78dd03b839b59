/*
 * Describes a named group of JsonNavBean navigation entries. Both the name and the list are null
 * until their setters run.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import java.util.List;

public class JsonNavGroupBean {
    private String name;
    private List<JsonNavBean> navigationList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JsonNavBean> getNavigationList() {
        return navigationList;
    }

    public void setNavigationList(List<JsonNavBean> navigationList) {
        this.navigationList = navigationList;
    }
    /**
     * Quotes the name and prints the list through each element's own toString.
     */
    @Override
    public String toString() {
        return "JsonNavGroupBean{" +
                "name='" + name + '\'' +
                ", navigationList=" + navigationList +
                '}';
    }
}

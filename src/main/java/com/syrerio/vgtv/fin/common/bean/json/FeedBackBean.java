/*
 * Holds one URL string, which stays null until setUrl is called.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class FeedBackBean {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

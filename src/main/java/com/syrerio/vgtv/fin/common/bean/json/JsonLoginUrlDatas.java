/*
 * Holds one URL string with a setter and getter.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonLoginUrlDatas {
    String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

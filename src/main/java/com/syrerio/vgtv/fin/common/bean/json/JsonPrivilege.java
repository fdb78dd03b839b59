/*
 * Holds one boolean ad flag, which is false until setAd is called.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonPrivilege {
    boolean ad;

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean getAd() {
        return ad;
    }
}

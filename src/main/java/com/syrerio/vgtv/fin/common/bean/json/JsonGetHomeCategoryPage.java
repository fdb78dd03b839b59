package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of a home page's dataUrl and of pullPage. updateTime is a number sent as a string.
 */
public class JsonGetHomeCategoryPage {
    int status;
    String msg;
    JsonListData datas;
    String updateTime;

    public JsonListData getDatas() {
        return datas;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}

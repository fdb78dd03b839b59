package com.syrerio.vgtv.fin.tv.bean;

/**
 * Reply of hotSearchAll and popularizeWords.
 */
public class JsonSearchAll {
    int status;
    String msg;
    JsonSearchAllInfo datas;

    public JsonSearchAllInfo getDatas() {
        return datas;
    }
}

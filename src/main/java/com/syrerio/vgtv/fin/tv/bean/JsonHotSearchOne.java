/*
 * Wraps the default search word; callers reach it through getDatas().getWord().
 */
package com.syrerio.vgtv.fin.tv.bean;

/**
 * Reply of hotSearchOne.
 */
public class JsonHotSearchOne {
    int status;
    String msg;
    DatasHotSearchOne datas;

    public DatasHotSearchOne getDatas() {
        return datas;
    }
}

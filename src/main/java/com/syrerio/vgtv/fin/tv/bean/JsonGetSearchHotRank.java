/*
 * Only datas is exposed: status and msg are kept but have no getter.
 */
package com.syrerio.vgtv.fin.tv.bean;

/**
 * Reply of hotSearchList.
 */
public class JsonGetSearchHotRank {
    int status;
    String msg;
    DataSearchHotRank datas;

    public DataSearchHotRank getDatas() {
        return datas;
    }
}

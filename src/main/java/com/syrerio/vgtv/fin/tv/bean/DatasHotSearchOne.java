package com.syrerio.vgtv.fin.tv.bean;

/**
 * The datas of hotSearchOne: the default search word.
 */
public class DatasHotSearchOne {
    String word;

    public String getWord() {
        return word;
    }
}

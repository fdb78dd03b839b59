package com.syrerio.vgtv.fin.tv.bean;

import com.syrerio.vgtv.fin.common.bean.json.JsonQueryVideoFiles;

/**
 * Reply of queryVideoFiles on TV. msg is shown when no files come back.
 */
public class JsonTvQueryVideoFile {
    int status;
    String msg;
    JsonQueryVideoFiles datas;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public JsonQueryVideoFiles getDatas() {
        return datas;
    }
}

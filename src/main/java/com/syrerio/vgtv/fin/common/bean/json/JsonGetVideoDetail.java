package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of getVideoDetail. Status 1 is success, 10009 an unavailable video.
 */
public class JsonGetVideoDetail {
    int status;
    String msg;
    JsonVideoDetail datas;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public JsonVideoDetail getDatas() {
        return datas;
    }
}

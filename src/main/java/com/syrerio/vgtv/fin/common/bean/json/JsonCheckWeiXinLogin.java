package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of checkWeiXinLogin; only the status is acted on.
 */
public class JsonCheckWeiXinLogin {
    int status;
    String msg;
    Object datas;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getDatas() {
        return datas;
    }
}

package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of login and vCodeLogin. Status 1 is the only success.
 */
public class JsonLogin {
    int status;
    String msg;
    JsonDatasLogin datas;

    public int getStatus() {
        return status;
    }

    public JsonDatasLogin getDatas() {
        return datas;
    }
}

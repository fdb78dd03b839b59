package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of logout: datas carries the user id to go on with.
 */
public class JsonLogout {
    int status;
    String msg;
    JsonLogoutDatas datas;

    public JsonLogoutDatas getDatas() {
        return datas;
    }
}

/*
 * Reply envelope for the user info request; only datas is exposed through a getter.
 */
package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of getWXUserInfo.
 */
public class JsonGetUserInfo {
    int status;
    String msg;
    JsonGetUserInfoDatas datas;

    public JsonGetUserInfoDatas getDatas() {
        return datas;
    }
}

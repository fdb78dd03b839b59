package com.syrerio.vgtv.fin.common.bean.json;

/**
 * The datas of a phone login reply.
 */
public class JsonDatasUserLogin {
    long userId;
    String uuid;

    public long getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }
}

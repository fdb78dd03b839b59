package com.syrerio.vgtv.fin.common.bean.json;

/**
 * The datas of a register or password change reply.
 */
public class JsonDatasUserRegister {
    long userId;
    String uuid;

    public long getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }
}

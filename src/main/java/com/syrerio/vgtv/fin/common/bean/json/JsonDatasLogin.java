package com.syrerio.vgtv.fin.common.bean.json;

/**
 * The datas of a TV login reply.
 */
public class JsonDatasLogin {
    long userId;

    public long getUserId() {
        return userId;
    }
}

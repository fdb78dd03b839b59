package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Generic reply envelope. datas is left as a Gson tree, which SyrerioHttpManager writes back to
 * JSON for the listener.
 */
public class JsonBase {
    int status;
    String msg;
    Object datas;

    public int getStatus() {
        return status;
    }

    public Object getDatas() {
        return datas;
    }
}

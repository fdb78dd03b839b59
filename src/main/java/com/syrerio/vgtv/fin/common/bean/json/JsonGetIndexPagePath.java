package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of getIndexPagePath: the list of home pages.
 */
public class JsonGetIndexPagePath {
    int status;
    String msg;
    JsonIndex datas;

    public JsonIndex getDatas() {
        return datas;
    }
}

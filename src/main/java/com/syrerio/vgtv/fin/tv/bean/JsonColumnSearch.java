/*
 * Envelope whose status and msg have no getter here; only datas is exposed.
 */
package com.syrerio.vgtv.fin.tv.bean;

/**
 * Reply of columnSearch.
 */
public class JsonColumnSearch {
    int status;
    String msg;
    DatasColumnSearch datas;

    public DatasColumnSearch getDatas() {
        return datas;
    }
}

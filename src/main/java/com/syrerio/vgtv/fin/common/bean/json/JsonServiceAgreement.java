/*
 * Reply envelope for the agreement request; only datas, holding the page address, is exposed.
 */
package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of getServiceHtml.
 */
public class JsonServiceAgreement {
    int status;
    String msg;
    JsonDatasServiceAgreement datas;

    public JsonDatasServiceAgreement getDatas() {
        return datas;
    }
}

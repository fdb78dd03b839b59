package com.syrerio.vgtv.fin.common.bean.json;

/**
 * The datas of getServiceHtml: the address of the agreement page.
 */
public class JsonDatasServiceAgreement {
    String url;

    public String getUrl() {
        return url;
    }
}

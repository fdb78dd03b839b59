/*
 * Suggestions come as a list of names; status and msg have no getter here.
 */
package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

/**
 * Reply of searchForEpName.
 */
public class JsonSearchForEpName {
    int status;
    String msg;
    List<DatasSearchForEpName> datas;

    public List<DatasSearchForEpName> getDatas() {
        return datas;
    }
}

/*
 * Reply envelope for the AR content list; getDatas returns the stored list itself, not a copy.
 */
package com.syrerio.vgtv.fin.common.bean.vrbean;

import java.util.List;

/**
 * Reply of getArContentList.
 */
public class JsonArContentList {
    int status;
    String msg;
    List<JsonArContent> datas;

    public List<JsonArContent> getDatas() {
        return datas;
    }
}

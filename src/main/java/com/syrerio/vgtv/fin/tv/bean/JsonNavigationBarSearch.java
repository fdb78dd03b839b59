/*
 * Filter results come as a list; status and msg stay without getters.
 */
package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

/**
 * Reply of navigationBarSearch.
 */
public class JsonNavigationBarSearch {
    int status;
    String msg;
    List<JsonNavResultInfo> datas;

    public List<JsonNavResultInfo> getDatas() {
        return datas;
    }
}

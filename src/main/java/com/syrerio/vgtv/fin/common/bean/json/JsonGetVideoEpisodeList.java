package com.syrerio.vgtv.fin.common.bean.json;

/**
 * Reply of getVideoEpisodeList. Status 10009 is an unavailable video.
 */
public class JsonGetVideoEpisodeList {
    int status;
    String msg;
    JsonVideoEpisodeListDatas datas;

    public int getStatus() {
        return status;
    }

    public JsonVideoEpisodeListDatas getDatas() {
        return datas;
    }
}

/*
 * Pairs a long time value with a list of PlaybackRecord entries. The list is null until
 * setUserPlayRecords is called.
 */
package com.syrerio.vgtv.fin.common.bean.json;

import java.util.List;

public class JsonRecordListDatas {
    long time;
    List<PlaybackRecord> userPlayRecords;

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setUserPlayRecords(List<PlaybackRecord> userPlayRecords) {
        this.userPlayRecords = userPlayRecords;
    }

    public List<PlaybackRecord> getUserPlayRecords() {
        return userPlayRecords;
    }
}

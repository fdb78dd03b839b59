/*
 * Holds one long time value, which is 0 until setTime is called.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonServerTimeDatas {
    long time;

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}

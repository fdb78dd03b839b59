/*
 * Holds one user id as a long, which is 0 until it is set.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonLogoutDatas {
    long userId;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}

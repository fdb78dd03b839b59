/*
 * Holds user profile values: a head image URL, a nickname, a status code and a bind status code.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonGetUserInfoDatas {
    String headimgurl;
    String nickname;
    int status;
    int bindStatus;

    /**
     * The accessors use the names HeadImgUrl and NickName, while the fields are all lowercase
     * headimgurl and nickname. Code that matches on field names must use the lowercase forms.
     */
    public void setHeadImgUrl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getHeadImgUrl() {
        return headimgurl;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public int getBindStatus() {
        return bindStatus;
    }
}

package com.syrerio.vgtv.fin.common.bean.json;

/**
 * The datas of the autoRegister reply: the new user id and its token.
 */
public class JsonAutoRegisterDatas {
    long userId;
    String token;
    String headImgUrl;
    String nickName;

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }
}

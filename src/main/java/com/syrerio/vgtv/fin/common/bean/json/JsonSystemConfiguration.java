/*
 * Combines a response code, a token, a user locale string, a JsonDomainSettings and a
 * JsonPrivilege into one object. Each part is set and read on its own, and nothing is checked.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonSystemConfiguration {
    int code;
    String token;
    String userLocal;
    JsonDomainSettings domainSettings;
    JsonPrivilege privilege;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setDomainSettings(JsonDomainSettings domainSettings) {
        this.domainSettings = domainSettings;
    }

    public JsonDomainSettings getDomainSettings() {
        return domainSettings;
    }

    /**
     * The accessor names use JsonPrivilege while the field is named privilege, so code looking the
     * value up by field name must use privilege.
     */
    public void setJsonPrivilege(JsonPrivilege privilege) {
        this.privilege = privilege;
    }

    public JsonPrivilege getJsonPrivilege() {
        return privilege;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setUserLocal(String userLocal) {
        this.userLocal = userLocal;
    }

    public String getUserLocal() {
        return userLocal;
    }
}

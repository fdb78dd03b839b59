/*
 * Holds one user locale string, which stays null until setUserLocal is called.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonUserLocale {
    String userLocal;

    public void setUserLocal(String userLocal) {
        this.userLocal = userLocal;
    }

    public String getUserLocal() {
        return userLocal;
    }


}

package com.syrerio.vgtv.fin.tv.bean;

/**
 * One suggestion of searchForEpName.
 */
public class DatasSearchForEpName {
    String name;

    public String getName() {
        return name;
    }
}

/*
 * Holds one application update description: version, download path, minimum updatable version and
 * update text, each a string readable from outside but with no setter in this class. Callers
 * separately record the outcome of their checks, namely whether an update is needed, whether it is
 * forced, and a download path, in three mutable fields. toString prints only the four description
 * strings, never those state fields.
 */
package com.syrerio.vgtv.fin.common.bean.xml;

public final class AppUpdateInfo {
    private String version;//最新版本号
    private String path;//下载地址
    private String minver;//最低可更新版本
    private String info;//更新信息

    /**
     * Starts as null, and the two flags start as false, until a caller sets them; none of the
     * three is derived from the description fields.
     */
    private String mAppDownloadPath = null;
    private boolean mNeedUpdate = false;
    private boolean mForceUpdate = false;

    public void setUpdateState(final boolean state) {
        mNeedUpdate = state;
    }
    public boolean needUpdate() {
        return mNeedUpdate;
    }

    public void setForceUpdate(final boolean update) {
        mForceUpdate = update;
    }
    public boolean isUpdateForced() {
        return mForceUpdate;
    }

    public void setAppDownloadPath(final String path) {
        mAppDownloadPath = path;
    }
    public String getAppDownloadPath() {
        return mAppDownloadPath;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public String getMinVer() {
        return minver;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
       return new StringBuilder().append("UpdateInfo[")
               .append("version=").append(version)
               .append(", minver=").append(minver)
               .append(", path=").append(path)
               .append(", info=").append(info).append("]").toString();
    }
}

/*
 * Groups eleven string settings in one object, each with a matching setter and getter. No value is
 * checked, combined or derived, and each field stays null until its setter runs.
 * JsonSystemConfiguration holds one instance and exposes it through getDomainSettings.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonDomainSettings {
    /**
     * The fields have no access modifier, so any class in this package can read or write them
     * directly and bypass the setters and getters.
     */
    String system;
    String user;
    String content;
    String pay;
    String api;
    String account;
    String res;
    String statistics;
    String video;
    String previewVideo;
    String ad;

    public void setSystem(String system) {
        this.system = system;
    }

    public String getSystem() {
        return system;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getPay() {
        return pay;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getRes() {
        return res;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo() {
        return video;
    }

    public void setPreviewVideo(String previewVideo) {
        this.previewVideo = previewVideo;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    /**
     * Like the other setters, it stores the value as given, including null or an empty string.
     */
    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getAd() {
        return ad;
    }
}

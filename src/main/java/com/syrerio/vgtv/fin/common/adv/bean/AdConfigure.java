package com.syrerio.vgtv.fin.common.adv.bean;

/**
 * Reply of the ad configure request (cf.action): the ad to start from.
 */
public class AdConfigure {
    int adId;

    public int getAdId() {
        return adId;
    }
}

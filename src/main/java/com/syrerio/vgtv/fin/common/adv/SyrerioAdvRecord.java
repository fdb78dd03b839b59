/*
 * Holds how many times one ad has been shown against its daily cap, and converts to and from a
 * JSONObject with the keys adId, times and maxTimesADay.
 */
package com.syrerio.vgtv.fin.common.adv;

import android.util.Log;

import org.json.JSONObject;

/**
 * 广告播放次数记录
 * 
 */
public final class SyrerioAdvRecord {

    private long adId;
    private int times;
    private int maxTimesADay;

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public long getAdId() {
        return adId;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getTimes() {
        return times;
    }

    public void setMaxTimesADay(int maxTimesADay) {
        this.maxTimesADay = maxTimesADay;
    }

    public int getMaxTimesADay() {
        return maxTimesADay;
    }
    
    /**
     * A cap of 0 means no limit, so the result is false. Otherwise, with maxTimesADay 3, times 2
     * gives false and times 3 gives true.
     */
    public boolean isAdvExhosted() {
        if (0 == maxTimesADay) {
            return false;
        }
        
        if (times >= maxTimesADay) {
            return true;
        }
        
        return false;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("times", getTimes());
            object.put("adId", getAdId());
            object.put("maxTimesADay", getMaxTimesADay());
        } catch (Exception e) {
            Log.e("SyrerioAdvRecord", "toJson error: " + e);
        }

        return object;
    }

    /**
     * Reads the keys in order. If one is missing or has the wrong type, the exception is logged,
     * fields set before it keep their new values, and later fields stay unchanged.
     */
    public void fromJson(JSONObject object) {
        try {
            setAdId(object.getLong("adId"));
            setTimes(object.getInt("times"));
            setMaxTimesADay(object.getInt("maxTimesADay"));
        } catch (Exception e) {
            Log.e("SyrerioAdvRecord", "fromJson error: " + e);
        }
    }
}

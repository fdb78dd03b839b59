/*
 * Counts how many times each ad id has been shown today and persists the counts as JSON in a
 * private SharedPreferences file, next to the day they belong to. Each public call first runs
 * checkRecordTime, which either wipes the file and the in-memory list when the stored day is older
 * than today, or reloads the list from the file, so the list mirrors storage rather than outliving
 * it. updateAdvRecord bumps or creates a record and writes the whole list back, while
 * getTimeUpAdvIds reads it to build an exclusion list. A single lazily created instance is shared,
 * and onRecycled saves and drops it.
 */
package com.syrerio.vgtv.fin.common.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 广告条数记录
 */
public final class SyrerioAdvRecorder {
    
    private static final String TAG = "SyrerioAdvRecorder";
    
    private static final String SYRERIO_ADVERTISEMENT_RECORDER_NAME = "SyrerioAdvRecorder";
    /**
     * Key for the JSON text, whose root object holds the records array under this same name.
     */
    private static final String SYRERIO_ADVERTISEMENT_RECORD_TAG = "Advertisements";
    /**
     * Key for the yyyy-MM-dd day the stored records belong to; a missing key reads as the default
     * below, which forces a reset.
     */
    private static final String SYRERIO_ADVERTISEMENT_TIMESTAMP_TAG = "TimeStamp";
    private static final String DEFAULT_SYRERIO_ADVERTISEMENT_TIMESTAMP = "1900-01-01";
    
    private Context mAppContext = null;
    private static SyrerioAdvRecorder mInstance = null;
    
    /**
     * Stays null until records are loaded or one is added; onDestory sets it back to null.
     */
    private List<SyrerioAdvRecord> mRecordList = null;
    
    /**
     * Creates the instance on the first call with the first context passed; contexts passed later
     * are ignored.
     */
    public static final SyrerioAdvRecorder getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SyrerioAdvRecorder(context);
        }
        return mInstance;
    }
    
    /**
     * Saves the records before dropping the instance. If the list was never loaded, nothing is
     * saved and the stored records stay.
     */
    public static final void onRecycled() {
        if (mInstance != null) {
            mInstance.onDestory();
        }
        mInstance = null;
    }
    
    /**
     * 获取已到最大展示的广告id，用以过滤。
     * 以","隔开
     */
    public String getTimeUpAdvIds() {
        // Runs the day check first so ads counted on an earlier day are never reported as used up
        // today.
        checkRecordTime();
        StringBuilder builder = new StringBuilder("");
        if (mRecordList != null) {
            for (SyrerioAdvRecord record : mRecordList) {
                // isAdvExhosted decides per record, and skipped records leave no empty slot:
                // matches for ids 5 and 9 out of three records give "5,9".
                if (record != null && record.isAdvExhosted()) {
                    builder.append(record.getAdId());
                    builder.append(",");
                }
            }
            // Drops the trailing comma; with no match the builder is empty and an empty string is
            // returned.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        Log.i(TAG, "getExhostedAdvIds: " + builder.toString());
        return builder.toString();
    }
    
    public void updateAdvRecord(long adId, int maxTimesADay) {
        
        // The lookup runs after the day check, which clears or reloads the in-memory list.
        checkRecordTime();
        SyrerioAdvRecord record = getRecordWithAdId(adId);
        
        // The first showing of this id today starts at one and goes through the private overload,
        // which adds the record and saves.
        if (record == null) {
            record = new SyrerioAdvRecord();
            record.setAdId(adId);
            record.setTimes(1);
            record.setMaxTimesADay(maxTimesADay);
            updateAdvRecord(record);
        } else {
            // The caller's current daily limit replaces the stored one before the count is raised.
            if (record.getMaxTimesADay() != maxTimesADay) {
                record.setMaxTimesADay(maxTimesADay);
            }
            record.setTimes(record.getTimes() + 1);
            // The record is the list's own object, so saving the list persists the new count.
            saveSyrerioAdvRecords();
        }
    }
    
    private void updateAdvRecord(SyrerioAdvRecord record) {
        // Repeats the day check; on the same day this reloads the list from storage, which does
        // not hold the new record yet, so the record is added after the reload and kept.
        checkRecordTime();
        if (mRecordList == null) {
            mRecordList = new ArrayList<SyrerioAdvRecord>();
        }
        
        if (record != null) {
            // Matches by ad id, so an id already present is replaced in place instead of being
            // added twice.
            int index = getRecordIndex(record);
            if (index > -1) {
                mRecordList.set(index, record);
            } else {
                mRecordList.add(record);
            }
            saveSyrerioAdvRecords();
        }
    }
    
    /**
     * Overwrites the whole records string in one commit; if serialising fails an empty string is
     * written, which later reads treat as no records.
     */
    private void saveSyrerioAdvRecords() {
        
        SharedPreferences pref = mAppContext.getSharedPreferences(SYRERIO_ADVERTISEMENT_RECORDER_NAME, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = pref.edit();
        
        String json = jsonStringFromList();
        
        Log.d(TAG, "saveSyrerioAdvRecords: " + json);
        
        editor.putString(SYRERIO_ADVERTISEMENT_RECORD_TAG, json);
        editor.commit();
    }
    
    private void getSavedSyrerioAdvRecords() {
        
        SharedPreferences pref = mAppContext.getSharedPreferences(SYRERIO_ADVERTISEMENT_RECORDER_NAME, Context.MODE_PRIVATE);
        
        // Empty or missing text leaves the in-memory list untouched rather than clearing it.
        String json = pref.getString(SYRERIO_ADVERTISEMENT_RECORD_TAG, "");
        
        Log.d(TAG, "getSavedSyrerioAdvRecords: " + json);
        
        if (json != null && json.length() > 0) {
            listFromJsonString(json);
        }
    }
    
    private String jsonStringFromList() {
        String result = "";
        if (mRecordList != null) {
            try {
                JSONArray array = new JSONArray();
                for (SyrerioAdvRecord record : mRecordList) {
                    if (record != null) {
                        array.put(record.toJson());
                    }
                }
                // Wraps the array as {"Advertisements":[...]}, the shape listFromJsonString reads
                // back.
                result = new JSONStringer().object().key(SYRERIO_ADVERTISEMENT_RECORD_TAG).value(array)
                                .endObject().toString();
            } catch (Exception e) {
                Log.e(TAG, "list2JsonString error: " + e);
            }
        }
        return result;
    }
    
    private void listFromJsonString(String json) {
        
        // Reuses the list object if present, so its old entries are dropped before parsing.
        if (mRecordList == null) {
            mRecordList = new ArrayList<SyrerioAdvRecord>();
        } else {
            mRecordList.clear();
        }
        
        try {
            JSONObject jsonobj = new JSONObject(json);
            JSONArray array = jsonobj.getJSONArray(SYRERIO_ADVERTISEMENT_RECORD_TAG);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                SyrerioAdvRecord record = new SyrerioAdvRecord();
                record.fromJson(obj);
                mRecordList.add(record);
            }
        } catch (Exception e) {
            // A parse failure keeps whatever records were read before it, possibly none.
            Log.e(TAG, "listFromJsonString error: " + e);
        }
    }
    
    private int getRecordIndex(SyrerioAdvRecord record) {
        int result = -1;
        if (mRecordList != null && record != null) {
            for (SyrerioAdvRecord r : mRecordList) {
                // Ad ids compare with == as long values, and the first match wins.
                if (r.getAdId() == record.getAdId()) {
                    return mRecordList.indexOf(r);
                }
            }
        }
        return result;
    }
    
    private SyrerioAdvRecord getRecordWithAdId(long adId) {
        SyrerioAdvRecord result = null;
        if (mRecordList != null) {
            for (SyrerioAdvRecord r : mRecordList) {
                if (adId == r.getAdId()) {
                    return r;
                }
            }
        }
        return result;
    }
    
    /**
     * Keeps the application context so the long-lived shared instance does not hold on to the
     * caller's context.
     */
    SyrerioAdvRecorder(Context context) {
        mAppContext = context.getApplicationContext();
    }
    
    private void checkRecordTime() {
        SharedPreferences pref = mAppContext.getSharedPreferences(SYRERIO_ADVERTISEMENT_RECORDER_NAME, Context.MODE_PRIVATE);
        
        String timeStamp = pref.getString(SYRERIO_ADVERTISEMENT_TIMESTAMP_TAG, DEFAULT_SYRERIO_ADVERTISEMENT_TIMESTAMP);
        
        Log.d(TAG, "checkRecordTime: " + timeStamp);
        
        // Formatted in the device's default time zone, so a day ends at local midnight.
        String curTimeStamp = getDateFormat(System.currentTimeMillis());
        
        // Zero-padded yyyy-MM-dd strings sort lexically in date order, so a stored day earlier
        // than today resets; the same day, or a later one after the clock moves back, takes the
        // reload branch.
        if (timeStamp.compareTo(curTimeStamp) < 0 || timeStamp.equalsIgnoreCase(DEFAULT_SYRERIO_ADVERTISEMENT_TIMESTAMP)) {
            
            SharedPreferences.Editor editor = pref.edit();
            // clear removes the stored records as well as the old day before the new day is
            // written.
            editor.clear();
            editor.putString(SYRERIO_ADVERTISEMENT_TIMESTAMP_TAG, curTimeStamp);
            editor.commit();
            // A null list stays null here and is created on the next add.
            if (mRecordList != null) {
                mRecordList.clear();
            }
        } else {
            getSavedSyrerioAdvRecords();
        }
    }
    
    /**
     * Writes the current list back before emptying it, then forgets it so the next use reloads
     * from storage.
     */
    private void onDestory() {
        if (mRecordList != null) {
            saveSyrerioAdvRecords();
            mRecordList.clear();
        }
        mRecordList = null;
    }
    
    private String getDateFormat(long millis) {
        // A new formatter per call; the four-digit year and two-digit month and day keep the
        // strings comparable.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(millis);
        return format.format(d);
        
    }
}

package com.syrerio.vgtv.fin.common.app;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.syrerio.vgtv.fin.common.util.Utils;

import org.xutils.x;

/**
 * The application: fills the device values of Globals before any screen class loads (their sizes
 * are computed from Globals.gScreenScale when the class loads), and starts xUtils.
 */
public class VogueCrashApp extends Application {
    private static final String TAG = "VogueCrashApp";

    private static VogueCrashApp mInstance = null;

    public static VogueCrashApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        x.Ext.init(this);
        // the speech SDK's entry point, before any synthesizer: the first commit holds no app id
        SpeechUtility.createUtility(this, SpeechConstant.APPID + "=");
        Utils.initScreenSize(this);
        Globals.gMacAddress = getMacAddress();
        Globals.gCookieForMd5 = "plat=" + Globals.gVogueCkPlatform + "&enid=" + Globals.gEntranceId
                + "&mac=" + Globals.gMacAddress;
        Globals.gCookie = "&" + Globals.gCookieForMd5 + "&version=" + Globals.gVersionCode;
        Log.d(TAG, "onCreate: scale=" + Globals.gScreenScale + ", cookie=" + Globals.gCookie);
    }

    private String getMacAddress() {
        String mac = null;
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            Log.w(TAG, "getMacAddress error: " + e);
        }
        return mac == null ? "" : mac;
    }
}

package com.syrerio.vgtv.fin.common.app;

import com.syrerio.vgtv.fin.app.BuildConfig;

/**
 * Values shared by the whole app. The build values are fixed here; VogueCrashApp fills the device
 * values at start, and Splash fills the hosts from the system configuration.
 */
public class Globals {
    // 0: phone, 1: tablet, 2: TV
    public static int gDeviceFlag = 2;
    // suffix of the intent actions: "...intent.action.home." + gDeviceType
    public static String gDeviceType = BuildConfig.FLAVOR_platform;
    public static String gEntranceId = BuildConfig.FLAVOR_entrance;
    public static int gVersionCode = BuildConfig.VERSION_CODE;
    public static String gVersionName = BuildConfig.VERSION_NAME;
    public static String gVogueCkPlatform = BuildConfig.FLAVOR_platform;
    public static int pageGroupId = 1;
    public static int vrGroupId = 2;

    // design size is 1920x1080: a design px times gScreenScale gives a device px
    public static float gScreenScale = 1.0f;
    public static int gScreenWidth = 1920;
    public static int gScreenHeight = 1080;
    public static String gMacAddress = "";
    // query parameters sent with every request: gCookie starts with "&"
    public static String gCookieForMd5 = "";
    public static String gCookie = "";
    public static String gToken = "";
    public static long gOpenTime = 0;
    public static boolean gHasAdv = false;

    public static String gVogueUserUrl = "";
    public static String gVogueContentUrl = "";
    public static String gVoguePayUrl = "";
    public static String gVogueSystemUrl = "";
    public static String gVogueApiUrl = "";
    public static String gVogueAccountUrl = "";
    public static String gVogueStatisticsUrl = "";
    public static String gVogueVideoUrl = "";
    public static String gVogueResUrl = "";
    public static String gVoguePreviewVideoUrl = "";
    public static String gLakanAdvReportUrl = "";
    // ad stats before the configuration names the ad host too (the splash ad's display)
    public static String gLakanAdvStatUrl = "http://ad.vendor.example";
}

/*
 * Collects helpers that read device and app state: screen size and scale stored into Globals, user
 * fields chosen by the device flag, the package version with a Globals fallback, and small string
 * formatters. The network checks only forward to NetUtils. initScreenSize must run before anything
 * reads Globals.gScreenScale; initVogueApp calls it from the starting activity.
 */
package com.syrerio.vgtv.fin.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Reads the screen of the starting activity into Globals.
     */
    public static void initVogueApp(Activity activity) {
        initScreenSize(activity);
    }

    /**
     * The design is 1920x1080 landscape: gScreenScale maps a design px to a device px.
     */
    public static void initScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // max and min make the result the same in either orientation: a portrait 1080x1920 screen
        // still stores width 1920 and height 1080.
        Globals.gScreenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        Globals.gScreenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Taking the smaller axis ratio keeps design layouts inside the screen: 1280x720 gives
        // min(0.667, 0.667) = 0.667, while 2560x1080 gives min(1.333, 1.0) = 1.0.
        Globals.gScreenScale = Math.min(Globals.gScreenWidth / 1920f, Globals.gScreenHeight / 1080f);
    }

    public static long getUserId() {
        // gDeviceFlag 2 reads the TV user manager, and any other value reads UserInfoManager; the
        // two getters below choose the same way.
        return Globals.gDeviceFlag == 2 ? TvUserInfoManager.gUserId : UserInfoManager.gUserId;
    }

    public static String getUserLocale() {
        return Globals.gDeviceFlag == 2 ? TvUserInfoManager.gUserLocale : UserInfoManager.gUserLocale;
    }

    public static int getUserType() {
        return Globals.gDeviceFlag == 2 ? TvUserInfoManager.gUserType : UserInfoManager.gUserType;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // When the package lookup fails, the value preset in Globals is returned instead.
        return info == null ? Globals.gVersionCode : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? Globals.gVersionName : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.w(TAG, "getPackageInfo error: " + e);
            return null;
        }
    }

    public static String getEntranceId(Context context) {
        return Globals.gEntranceId;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * which: 0 = densityDpi, 1 = xdpi, 2 = ydpi.
     */
    public static float getScreenDensity(Context context, int which) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (which == 1) {
            return metrics.xdpi;
        } else if (which == 2) {
            return metrics.ydpi;
        }
        // Any which other than 1 or 2, including 0, returns densityDpi.
        return metrics.densityDpi;
    }

    public static int dp2px(Context context, int dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 and becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + "/" + getVersionName(context) + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * The folder of the shared storage, without a trailing "/".
     */
    public static String getAccessableStorageFolderFile() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getMd5String(String text) {
        StringBuilder buffer = new StringBuilder();
        try {
            // Any exception is thrown before a single hex digit is appended, so a failure,
            // including null text, returns an empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            for (byte b : digest) {
                // & 0xff makes the byte unsigned, so -1 prints as ff; the 16 digest bytes give 32
                // lowercase hex digits.
                buffer.append(String.format(Locale.US, "%02x", b & 0xff));
            }
        } catch (Exception e) {
            Log.e(TAG, "getMd5String error: " + e);
        }
        return buffer.toString();
    }

    /**
     * milliseconds to "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTimeString(int millis) {
        // Negative times clamp to 0 and give 00:00. 65000 gives 01:05, and 3725000 is 3725 s,
        // shown as 1:02:05.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The same host over https when isHttps is set.
     */
    public static String convertHost(boolean isHttps, String host) {
        if (isHttps && host != null && host.startsWith("http://")) {
            return "https://" + host.substring("http://".length());
        }
        return host;
    }

    /**
     * The addresses of the url's host, comma separated, or "" when it does not resolve.
     */
    public static String getHostIpAdds(String url) {
        StringBuilder buffer = new StringBuilder();
        try {
            // getAllByName blocks on a name lookup, so call this off the main thread; if it
            // throws, the result is empty.
            for (InetAddress address : InetAddress.getAllByName(Uri.parse(url).getHost())) {
                // A separator goes before every address except the first, giving a,b,c.
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(address.getHostAddress());
            }
        } catch (Exception e) {
            Log.w(TAG, "getHostIpAdds error: " + e);
        }
        return buffer.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetUtils.isNetworkConnected(context);
    }

    public static boolean isWifiNetWorkConnection(Context context) {
        return NetUtils.isWifiConnected(context);
    }

    public static boolean isMobileNetworkConnection(Context context) {
        return NetUtils.isMobileConnected(context);
    }
}

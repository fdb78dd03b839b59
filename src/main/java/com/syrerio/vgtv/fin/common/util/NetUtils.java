/*
 * Answers connectivity questions from the active network's NetworkInfo. A missing service or no
 * active network reads as offline, and only a network that reports isConnected counts.
 */
package com.syrerio.vgtv.fin.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager yields null, which the callers treat the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return getConnectedType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return getConnectedType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Returns the ConnectivityManager type of the connected network, or -1 when offline.
     */
    public static int getConnectedType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // -1 matches neither TYPE_WIFI nor TYPE_MOBILE, so both the wifi and the mobile checks are
        // false while offline.
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }
}

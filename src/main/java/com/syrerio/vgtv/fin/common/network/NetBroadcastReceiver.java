/*
 * Forwards connectivity-change broadcasts to one shared listener. On each CONNECTIVITY_ACTION it
 * asks Utils for general connectivity and for Wi-Fi connectivity, reports each to the NetEvent
 * taken from VogueBaseActivity, and logs entry and exit.
 */
package com.syrerio.vgtv.fin.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.syrerio.vgtv.fin.common.activity.VogueBaseActivity;
import com.syrerio.vgtv.fin.common.util.Utils;

public class NetBroadcastReceiver extends BroadcastReceiver {


    public interface NetEvent {
        public void onNetChange(boolean netWorkState);
        public void onWifiConnChange(boolean netWorkState);
    }

    /**
     * Read once when the receiver is constructed, so a listener assigned to
     * VogueBaseActivity.event later is not seen by an existing receiver. When it is null,
     * broadcasts are only logged.
     */
    public NetEvent event = VogueBaseActivity.event;
    private static final String TAG = "NetBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: intent=" + intent);
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean wifiState = Utils.isNetworkConnected(context);
            boolean netWorkState = Utils.isWifiNetWorkConnection(context);
            // onNetChange gets the general connectivity result and onWifiConnChange gets the Wi-Fi
            // result, whatever the local variable names say.
            if (event != null) {
                event.onNetChange(wifiState);
                event.onWifiConnChange(netWorkState);
            }
        }
        Log.e(TAG, "onReceive<---");
    }
}

/*
 * Reacts to connectivity-change broadcasts by printing the connected, Wi-Fi, mobile and
 * connection-type states from NetUtils to standard output. When no network is connected, it warns
 * the user with a long toast.
 */
package com.syrerio.vgtv.fin.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.syrerio.vgtv.fin.common.util.NetUtils;

public class SyreRioNetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant side keeps a broadcast with no action from throwing, and any
		// other action is ignored.
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
			/**
			 * 监听网络是否连接
			 */
            boolean netWorkState = NetUtils.isNetworkConnected(context);
            System.out.println("网络状态："+netWorkState);
            /**
             * 判断是否是wifi环境  
             */
            System.out.println("wifi状态："+NetUtils.isWifiConnected(context));
            /**
             * 判断是否是移动网络
             */
            System.out.println("移动网络状态："+NetUtils.isMobileConnected(context));
            /**
             * 获取网络类型
             */
            System.out.println("网络连接类型："+NetUtils.getConnectedType(context));

            // Only the disconnected case is shown to the user; regaining a connection produces no
            // toast.
            if(!netWorkState){
            	Toast.makeText(context, "网络没有连接 请设置网络", Toast.LENGTH_LONG).show();
            }
		}
	}

}

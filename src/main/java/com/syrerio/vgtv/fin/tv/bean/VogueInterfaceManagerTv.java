/*
 * Queries a video file address over http and, if that fails, retries over https, parsing the
 * response as JsonTvQueryVideoFile and reporting the outcome to a Handler. The result arrives as a
 * message whose what is msg_what, arg1 is 1 on success, arg2 is the result code and obj is the
 * result. Every failure, and every https success, sends a stat record carrying the host address
 * taken from the URL. Both callbacks do nothing when handler is null, so then no message is sent
 * and no https retry runs.
 */
package com.syrerio.vgtv.fin.tv.bean;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

public class VogueInterfaceManagerTv {
	
	private static final String TAG = "VogueInterfaceManager";
	
	public static void queryVideoFileTv(final long vid, final int resolution,
			final String authorization, final Handler handler, final int msg_what) {
		final String url = VogueInterfaceManager.getQueryVideoFileUrl(vid, resolution);
		Log.d(TAG, "queryVideoFileTv: url=" + url);
		SyrerioHttpManager httpManager = new SyrerioHttpManager(url, authorization,
				new SyrerioHttpManager.OnHttpResultListener() {
					
					@Override
					public void onResult(boolean isSuccess, int resultCode, Object result) {
						if (handler != null) {
							if (isSuccess) {
								Message msg = handler.obtainMessage(msg_what, 1, resultCode, result);
								handler.sendMessage(msg);
							} else {
								// The http failure is recorded with code 2 before the https retry,
								// and the caller gets no message for it.
								UserBehaviorStatUtils.sendPlayerUrlRequestErrorStatData(vid,
										resolution, 2,
										"http", 
										Utils.getHostIpAdds(url));
								// fall back to the https address
								queryVideoFileWithHttpsTv(vid, resolution, authorization, handler, msg_what);
							}
						}
					}
		});
		httpManager.setJsonObject(JsonTvQueryVideoFile.class).connect();
	}
	
	/**
	 * A failure here sends a stat, and the handler receives it with arg1 0.
	 */
	public static void queryVideoFileWithHttpsTv(final long vid, final int resolution, 
			final String authorization, final Handler handler, final int msg_what) {
		final String url = VogueInterfaceManager.getQueryVideoFileUrl(vid, resolution, true);
		Log.d(TAG, "queryVideoFileWithHttps: url=" + url);			
		SyrerioHttpManager httpsManager = new SyrerioHttpManager(url, authorization,
				new SyrerioHttpManager.OnHttpResultListener() {
					
					@Override
					public void onResult(boolean isSuccess, int resultCode, Object result) {
						if (handler != null) {
							if (isSuccess) {
								// A success here is still recorded, with code 1 and the https
								// label, before the message goes out.
								UserBehaviorStatUtils.sendPlayerUrlRequestErrorStatData(vid,
										resolution, 1,
										"https", 
										Utils.getHostIpAdds(url));
								Message msg = handler.obtainMessage(msg_what, 1, resultCode, result);
								handler.sendMessage(msg);
							} else {
								UserBehaviorStatUtils.sendPlayerUrlRequestErrorStatData(vid,
										resolution, 2,
										"https", 
										Utils.getHostIpAdds(url));
								handler.sendMessage(handler.obtainMessage(msg_what, 0, resultCode, result));
							}
						}
					}
				});
		httpsManager.setJsonObject(JsonTvQueryVideoFile.class).connect();
	}
	
}

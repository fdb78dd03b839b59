package com.syrerio.vgtv.fin.common.xunfei;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Sends the user to the app market for the speech component that local synthesis needs.
 */
public class ApkInstaller {

	private static final String TAG = "ApkInstaller";

	private static final String SPEECH_COMPONENT_NAME = "语音合成";

	private Activity mActivity = null;

	public ApkInstaller(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Opens the market's search for the component. A device without a market only logs it.
	 */
	public void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=" + Uri.encode(SPEECH_COMPONENT_NAME)));
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "install: no market to install the speech component, " + e);
		}
	}
}

/*
 * Tints the status bar of an activity and measures system bar heights through
 * SystemBarTintManager, and does nothing below KitKat (API 19). setScreenTitle first makes the
 * window's status bar translucent and then draws a tint behind it. It keeps one shared tint
 * manager and the last activity in static fields until recycle clears them. The two height getters
 * build a throwaway tint manager on each call and read its bar configuration, returning 0 for a
 * null activity or an older platform.
 */
package com.syrerio.vgtv.fin.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ScreenTitleUtils {

	private static final String TAG = "ScreenTitleUtils";
	/**
	 * Shared across calls. With reuse set, a manager built for an earlier activity keeps being
	 * used for later ones.
	 */
	private static SystemBarTintManager mTintManager = null;
	private static Context mContext = null;

	/**
	 * color goes to setStatusBarTintResource, so it is a resource id, not an ARGB value. When
	 * androidl is true the tint alpha is 0, which leaves the tint fully transparent; otherwise it
	 * is 1, which is opaque.
	 */
	public static void setScreenTitle(Activity activity, int color, boolean reuse, boolean androidl) {
    		mContext = activity;
		if (mContext == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The translucent flag is set first so the window draws under the status bar, where
			// the tint view then covers it.
			setTranslucentStatus(true, activity);
			// Without reuse, a fresh manager is built for this activity on each call. With reuse,
			// the stored manager is kept if one exists.
			if (!reuse) {
				if (mTintManager != null) {
					mTintManager = null;
				}
				mTintManager = new SystemBarTintManager(activity);
			} else{
				if (mTintManager == null) {
					mTintManager = new SystemBarTintManager(activity);
				}
			}
			// enable status bar tint
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(color);
			if (androidl) {
				mTintManager.setStatusBarAlpha(0);
			} else {
				mTintManager.setStatusBarAlpha(1);
			}
		}
	}

	@TargetApi(19)
	private static void setTranslucentStatus(boolean on, Activity activity) {
		if (activity == null) {
			return;
		}
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Drops the static references so the last activity is not held after it finishes.
	 */
	public static void recycle() {
		if (mTintManager != null) {
			mTintManager = null;
		}
		if (mContext != null) {
			mContext = null;
		}
	}

	public static int getScreenTitlebarHeight(Activity activity) {
		int statusBarHeight = 0;
		if ((activity == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
			return statusBarHeight;
		}

		// A new manager is made on every call and only its config is read; tint is not enabled
		// here.
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
		statusBarHeight = config.getStatusBarHeight();
		return statusBarHeight;
	}

	public static int getNavigationHeight(Activity activity) {
		int navigationBarHeight = 0;
		if ((activity == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
			return navigationBarHeight;
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
		navigationBarHeight = config.getNavigationBarHeight();
		return navigationBarHeight;
	}

}

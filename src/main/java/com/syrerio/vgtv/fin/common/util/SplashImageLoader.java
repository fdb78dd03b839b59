/*
 * Keeps the current splash ad, an image file and a mask file, on local storage and counts how many
 * times it has been shown. On creation the singleton reads the saved ad id, display time, shown
 * count, allowed total and two file names from the "SplashAd" preferences. It exposes the two file
 * paths only when that record is complete and the count is still below the total.
 * updateSplashImage asks the TV ad manager for a new ad, downloads any file whose derived name
 * differs from the saved one, and rewrites the record. save2Preferences sets the in-memory count
 * to -1 after writing, which blocks further writes until updateSplashImage resets the count to 0.
 */
package com.syrerio.vgtv.fin.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syrerio.vgtv.fin.common.adv.SyrerioAdvManager;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvStat;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;
import com.syrerio.vgtv.fin.tv.adv.VogueAdvManagerTv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashImageLoader {
	private static final String TAG = "SplashImageLoader";
	// preferences
	private static final String PREFERENCES_TITLE = "SplashAd";
	private static final String PREFERENCES_KEY_ID = "adId";
	private static final String PREFERENCES_KEY_TIME = "time";
	private static final String PREFERENCES_KEY_COUNTS = "counts";
	private static final String PREFERENCES_KEY_TOTAL = "total";
	private static final String PREFERENCES_KEY_IMAGE = "image";
	private static final String PREFERENCES_KEY_MASK = "mask";
	private static final String SPLASH_URL = "http://splash.example";
	private static final String IMAGE_FILE_NAME = "splash.jpg";
	private static final String NEW_IMAGE_FILE_NAME = "splashd.jpg";

	/**
	 * Singleton, built from the application context.
	 */
	private static SplashImageLoader mInstance = null;
	private Context mContext = null;
	private List<String> mImages = null;
	private int mDisplayTime = 0;
	private int mDisplayCount = 0;
	private int mTotalCount = 0;
	private int mAdId = 0;
	private boolean mNeedUpdate = false;
	private String mImgName = null;
	private String mMskName = null;

	private SplashImageLoader(Context context) {
		mContext = context;
		getSavedReference();
	}

	public static SplashImageLoader getInstance(Context context) {
		if (mInstance == null) {
			// The application context is stored instead of the caller's, so a passed activity is
			// not held by the static instance.
			mInstance = new SplashImageLoader(context.getApplicationContext());
		}
		return mInstance;
	}

	public int getSplashShowTime() {
		return mDisplayTime;
	}

	/**
	 * Null unless both files existed at construction; otherwise the list is [imagePath, maskPath]
	 * in that order.
	 */
	public List<String> getImagesPath() {
		return mImages;
	}

	public int getSplashAdId() {
		return mAdId;
	}

	/**
	 * Called once per showing: raises the count and stores it with the rest of the current record.
	 * Example: saved count 2 with total 5 writes 3. A second call in the same instance does
	 * nothing, because the count is now -1.
	 */
	public void saveSplashImageInfo() {
		if (mDisplayCount != -1) {
			mDisplayCount++;
			save2Preferences(mAdId, mTotalCount, mDisplayTime, mImgName, mMskName);
		}
	}

	private boolean isImageTimeAvailable(String xml) {
		boolean isContent = true;
		if (xml == null || TextUtils.isEmpty(xml)) {
			isContent = false;
		}
		return isContent;
	}

	/**
	 * A record is used only if id, time and total are positive, the count is from 0 to total-1,
	 * and both names are non-empty. Example: total 5 with saved count 5 means the ad is used up,
	 * so mImages stays null. Both files must also exist on disk.
	 */
	private void getSavedReference() {
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_TITLE, Context.MODE_PRIVATE);
			mAdId = sp.getInt(PREFERENCES_KEY_ID, 0);
			mDisplayTime = sp.getInt(PREFERENCES_KEY_TIME, 0);
			mDisplayCount = sp.getInt(PREFERENCES_KEY_COUNTS, 0);
			mTotalCount = sp.getInt(PREFERENCES_KEY_TOTAL, 0);
			mImgName = sp.getString(PREFERENCES_KEY_IMAGE, null);
			mMskName = sp.getString(PREFERENCES_KEY_MASK, null);
			Log.d(TAG, "getSavedReference: mAdId=" + mAdId
					+ ", mDisplayTime=" + mDisplayTime + ", mDisplayCount=" + mDisplayCount
					+ ", mTotalCount=" + mTotalCount + ", mImgName=" + mImgName + ", mMskName=" + mMskName);

			if (!((mAdId <= 0) || (mDisplayTime <= 0) || (mDisplayCount < 0) || (mTotalCount <= 0)
					|| (mDisplayCount >= mTotalCount)
					|| (TextUtils.isEmpty(mImgName) || TextUtils.isEmpty(mMskName)))) {
				String imagePath = getImagePath(mImgName);
				String maskPath = getImagePath(mMskName);
				if ((!TextUtils.isEmpty(imagePath)) && (!TextUtils.isEmpty(maskPath))) {
					if (mImages == null) {
						mImages = new ArrayList<String>();
					} else {
						mImages.clear();
					}
					mImages.add(imagePath);
					mImages.add(maskPath);
				}
			}
		}
	}

	/**
	 * Resolves a name under the "vogue" folder of the accessible storage root. Returns null when
	 * the root or name is empty, or when the file does not exist.
	 */
	private String getImagePath(String imgName) {
		String path = null;
		String rootPath = Utils.getAccessableStorageFolderFile();
		if ((!TextUtils.isEmpty(rootPath)) && (!TextUtils.isEmpty(imgName))) {
			rootPath = rootPath + "/" + "vogue" + "/";
			File imageFile = new File(rootPath, imgName);
			if ((imageFile != null) && (imageFile.exists())) {
				path = imageFile.getAbsolutePath();
				if (!TextUtils.isEmpty(path)) {
					Log.i(TAG, "getImagePath: path=" + path);
				}
			}
		}
		return path;
	}

	private String getMaskPath() {
		String path = null;
		return path;
	}
	
	/**
	 * Runs only when Globals.gDeviceFlag is 2. The result arrives later through the listener, not
	 * as a return value.
	 */
	public void updateSplashImage() {
		if (Globals.gDeviceFlag == 2) {
			SyrerioAdvManager manager = VogueAdvManagerTv.getInstance();
			manager.setOnSplashAdvListener(new SyrerioAdvManager.OnSplashAdvListener() {
				@Override
				public void onImage(int advId, int total, int duration, List<String> images) {
					updateSplashImage(advId, total, duration, images);
				}
			});
			manager.querySplashAdv(mContext);
		}
	}

	/**
	 * Invalid ad data (any non-positive number or a null list) wipes the saved record to zeros and
	 * nulls. images must hold at least two entries: index 0 is the image and index 1 the mask.
	 */
	private void updateSplashImage(int advId, int total, int duration, List<String> images) {
		if ((advId > 0) && (total > 0) && (duration > 0) && (images != null)) {
			Log.d(TAG, "updateSplashImage: adId=" + advId + ", total=" + total + ", time=" + duration);
			boolean isImgChanged = false;
			String tImage = null, piece = null, value = null, uri = null;

			piece = images.get(0);
			if (!TextUtils.isEmpty(piece)) {
				// Only the path part of the URL feeds the name, so changing just the host or query
				// does not change it.
				uri = Uri.parse(piece).getPath().toString();
				if (!TextUtils.isEmpty(uri)) {
					// file name is derived from the ad parameters and the image path
					tImage = Utils.getMd5String(advId + "_" + total + "_" + duration + "_" + uri);
					// A download starts only when the name differs from the saved one, ignoring
					// case. Example: the same id, total, duration and URL path give the same MD5,
					// so nothing is fetched again.
					if ((!TextUtils.isEmpty(tImage)) && (!tImage.equalsIgnoreCase(mImgName))) {
						SyrerioAdvStat.getAdFlag(advId);
						downloadSplashImage(tImage, piece);
						isImgChanged = true;
					}
				} else {
					tImage = null;
				}
			}

			piece = images.get(1);
			if (!TextUtils.isEmpty(piece)) {
				uri = Uri.parse(piece).getPath().toString();
				if (!TextUtils.isEmpty(uri)) {
					value = Utils.getMd5String(advId + "_" + total + "_" + duration + "_" + uri);
					if ((!TextUtils.isEmpty(value)) && (!value.equalsIgnoreCase(mMskName))) {
						downloadSplashImage(value, piece);
						isImgChanged = true;
					}
				} else {
					value = null;
				}
			}
			
			// The record is rewritten only when at least one file changed. The count restarts at 0
			// so the new ad gets its full total of showings.
			if (isImgChanged) {
				mDisplayCount = 0;
				save2Preferences(advId, total, duration, tImage, value);
			}
		} else {
			mDisplayCount = 0;
			save2Preferences(0, 0, 0, null, null);
		}
	}

	/**
	 * Target is root/vogue/<digest>, the same place getImagePath looks names up. Nothing happens
	 * when no storage root is available.
	 */
	private void downloadSplashImage(String md5, String url) {
		String rootPath = Utils.getAccessableStorageFolderFile();
		if (!TextUtils.isEmpty(rootPath)) {
			rootPath = rootPath + "/" + "vogue" + "/" + md5;
			Log.d(TAG, "downloadSplashImage: downloadPath=" + rootPath + ", url=" + url);
			new SyrerioHttpManager(null, url, rootPath, null).download();
		}
	}

	/**
	 * Skipped when the count is -1 (already written by this instance) or when there is no context.
	 * commit writes synchronously. Setting -1 afterwards blocks further writes until
	 * updateSplashImage resets the count.
	 */
	private void save2Preferences(int id, int total, int time, String img, String msk) {
		if ((mDisplayCount != -1) && (mContext != null)) {
			Log.d(TAG, "save2Preferences: adId=" + id + ", time=" + time + ", mDisplayCount=" + mDisplayCount + ", total=" + total 
					+ ", imgName=" + img + ", mMskName=" + msk);
			SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_TITLE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(PREFERENCES_KEY_ID, id);
			editor.putInt(PREFERENCES_KEY_TIME, time);
			editor.putInt(PREFERENCES_KEY_COUNTS, mDisplayCount);
			editor.putInt(PREFERENCES_KEY_TOTAL, total);
			editor.putString(PREFERENCES_KEY_IMAGE, img);
			editor.putString(PREFERENCES_KEY_MASK, msk);
			editor.commit();
			mDisplayCount = -1;
		}
	}
}

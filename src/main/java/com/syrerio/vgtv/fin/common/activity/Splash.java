/*
 * Runs the launch screen: it shows a cached splash image (possibly an ad) with a pulsing scale
 * animation, then runs a chain of checks before opening the home page. The chain is: image ready,
 * held until at least three seconds after opening; then runtime permissions, write-settings
 * permission, update check, system configuration request and user info; then a wait of mShowTime
 * seconds before startHomePage. Asynchronous steps report back as messages on mSplashHandler. The
 * flags mCheckUpdateOnResume and mBreakBeforeCheckUpdate let the chain resume after the user
 * returns from the settings screen or confirms a network dialog. Ad statistics are sent only once
 * mAdvStartTime has been set by a shown ad image.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvStat;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonDomainSettings;
import com.syrerio.vgtv.fin.common.bean.json.JsonPrivilege;
import com.syrerio.vgtv.fin.common.bean.json.JsonSystemConfiguration;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.common.network.SyreRioNetReceiver;
import com.syrerio.vgtv.fin.common.update.Updater;
import com.syrerio.vgtv.fin.common.util.NetUtils;
import com.syrerio.vgtv.fin.common.util.SplashImageLoader;
import com.syrerio.vgtv.fin.common.util.ToastUtils;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.common.util.UserInfoManager;
import com.syrerio.vgtv.fin.common.util.UserInfoManager.OnUserInfoListener;
import com.syrerio.vgtv.fin.common.util.UserInfoManager.OnUserLoginStateChangedListener;
import com.syrerio.vgtv.fin.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Splash extends VogueBaseActivity {
    public static final String TAG = "Splash";

    /**
     * Request code passed to requestPermissions, so onRequestPermissionsResult can recognise the
     * answer to checkRunTimePermission.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1010;

    /**
     * Message codes handled by mSplashHandler; each one drives one step of the startup chain.
     */
    private static final int MSG_URL_CONFIGURATION = 0;
    private static final int MSG_USER_INFO = 1;
    private static final int MSG_START_DELAY = 2;
    private static final int MSG_HIDE_START_IMAGE = 3;

    private static final int TV_SPLASH_TITLE_RIGHT_MARGIN = 36;
    private static final int TV_SPLASH_TITLE_HEIGHT_MARGIN = 40;
    /**
     * Title text size in pixels before scaling; initTvSplash multiplies it by
     * Globals.gScreenScale, so a scale of 1.5 gives 93 px.
     */
    private static final float TV_SPLASH_TITLE_SIZE = 62f;

    private static final float SPLASH_IMAGE_X_CENTER_PHONE = 0.64f;
    private static final float SPLASH_IMAGE_Y_CENTER_PHONE = 0.49f;
    private static final float SPLASH_IMAGE_X_CENTER_TABLET = 0.35f;
    private static final float SPLASH_IMAGE_Y_CENTER_TABLET = 0.57f;
    /**
     * Pivot of the TV scale animation as fractions of the image's own size, so the zoom grows from
     * a point 30% across and 60% down.
     */
    private static final float SPLASH_IMAGE_X_CENTER_TV = 0.30f;
    private static final float SPLASH_IMAGE_Y_CENTER_TV = 0.60f;

    /**
     * One pass of the scale animation in milliseconds; with reverse repeat the image grows for 2 s
     * and shrinks for 2 s, without end.
     */
    private static final int TV_SPLASH_ANIMATION_DURATION = 2000;
    private static final float SPLASH_IMAGE_ORIGINAL_SCALE = 1.0f;
    private static final float SPLASH_IMAGE_MAX_SCALE = 1.05f;

    private TextView mTvSplashTitle = null;
    private ImageView mTvSplashImage = null;
    private ImageView mTvSplashMask = null;

    private SyreRioNetReceiver mReceiver;

    private Animation animation;
    private ImageView mStartImage = null;
    private boolean mIsTvSplash = false;
    private boolean mCheckUpdateOnResume = false;
    /**
     * Starts true and is cleared by the first image-ready callback, so MSG_HIDE_START_IMAGE is
     * posted at most once even if Glide reports readiness again.
     */
    private boolean mIsImageNotReady = true;
    /**
     * Set when the TV network dialog interrupts the chain before configuration is fetched;
     * onTvDialogConfirmed clears it and continues with getRequestedParams.
     */
    private boolean mBreakBeforeCheckUpdate = false;

    /**
     * Seconds to wait after user info arrives before leaving the splash; replaced in onCreate only
     * by a positive value from the image loader.
     */
    private int mShowTime = 2; // default: 2s
    /**
     * Time the ad image became visible, in milliseconds; 0 means no ad was shown, and both ad stat
     * methods then send nothing.
     */
    private long mAdvStartTime = 0;

    private SplashImageLoader mImageLoader = null;

    /**
     * Every asynchronous result, from the configuration request to the user-info callbacks, comes
     * back through this handler. As a result, each step of the chain runs on the thread that
     * created the activity, and onDestroy can drop all pending steps in one call.
     */
    private Handler mSplashHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_URL_CONFIGURATION:
                    // arg1 carries the request's success flag and obj its payload, as filled in by
                    // VogueInterfaceManager.requestJsonFromUrl.
                    onUrlConfigure(msg.arg1, msg.obj);
                    break;
                case MSG_USER_INFO:
                    continueStartIfDelayed();
                    break;
                case MSG_START_DELAY:
                    continueStart();
                    break;
                case MSG_HIDE_START_IMAGE:
                    hideStartImage();
                    break;
            }
        }
    };

    private GlideUtils.OnGlideLoadCallback mGlideLoadCallback = new GlideUtils.OnGlideLoadCallback() {
        @Override
        public void onSetImageReady(boolean isAdvShown) {
            // The null check and the mIsImageNotReady guard together make this callback act once.
            // When it reports an ad, the display time is recorded before the display stat is sent.
            if (mSplashHandler != null && mIsImageNotReady) {
                mIsImageNotReady = false;
                mSplashHandler.sendEmptyMessage(MSG_HIDE_START_IMAGE);
                if (isAdvShown) {
                    mAdvStartTime = System.currentTimeMillis();
                    sendSplashAdvDisplayStat();
                }
            }
        }
    };

    private OnUserLoginStateChangedListener mOnUserLoginStateChangedListener =
            new OnUserLoginStateChangedListener() {
                @Override
                public void onChanged() {
                    Log.d(TAG, "OnUserLoginStateChangedListener onSuccess");
                    // A confirmed login goes straight to the delayed start, skipping the user-info
                    // listener.
                    continueStartIfDelayed();
                }

                @Override
                public void onError(int errorCode) {
                    Log.d(TAG, "OnUserLoginStateChangedListener onError");

                    // On a login check error, the cached login is reset to a logged-out state and
                    // saved. The user-info listener is then registered, so that its callback
                    // (MSG_USER_INFO) still moves startup on.
                    UserInfoManager.gIsUserLogin = false;
                    UserInfoManager.gPhoneNum = null;
                    UserInfoManager.gUserPassword = null;
                    UserInfoManager.gUuid = null;

                    UserInfoManager.gUserId = -1;
                    UserInfoManager.gUserType = -1;
                    UserInfoManager.gUserLocale = "";

                    mUserInfoManager.saveUserInfo(Splash.this);
                    mUserInfoManager.setOnUserInfoListener(mOnUserInfoListener);
                }
            };
    private OnUserInfoListener mOnUserInfoListener = new OnUserInfoListener() {
        @Override
        public void onUserInfo() {
            // Posts to the handler rather than calling continueStartIfDelayed directly, so the
            // next step runs through the handler however the callback was invoked.
            if (mSplashHandler != null) {
                mSplashHandler.sendEmptyMessage(MSG_USER_INFO);
            }
        }
    };

    private UserInfoManager mUserInfoManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "VIENNETTA-onCreate...");

        ToastUtils.recycle();

        // Start of the three-second minimum that hideStartImage enforces before the permission
        // check.
        Globals.gOpenTime = System.currentTimeMillis();
        // device flag 2: TV
        if (Globals.gDeviceFlag == 2) {
            TvUserInfoManager.getInstance().getUserInfoFromPreference(Splash.this);
        }
        mImageLoader = SplashImageLoader.getInstance(Splash.this);
        // check network change
        mReceiver = new SyreRioNetReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy.
        registerReceiver(mReceiver, filter);

        List<String> advPath = mImageLoader.getImagesPath();
        int showTime = mImageLoader.getSplashShowTime();
        if (showTime > 0) {
            mShowTime = showTime;
        }
        // placeholder values meaning no cached splash image / mask
        String imgPath = "imgPath";
        String mskPath = "mskPath";
        // The loader's list is read by position: index 0 is the image path and index 1 is the mask
        // path. An empty entry keeps the placeholder, which initTvSplash treats as "nothing
        // cached".
        if (advPath != null) {
            if (!TextUtils.isEmpty(advPath.get(0))) {
                imgPath = advPath.get(0);
            }
            if (!TextUtils.isEmpty(advPath.get(1))) {
                mskPath = advPath.get(1);
            }
        }
        Log.d(TAG, "onCreate: imgPath=" + imgPath + ", mskPath=" + mskPath);

            // The TV layout and TV splash are set up for every device flag, not only for TV.
            mIsTvSplash = true;
            setContentView(R.layout.activity_splash_tv);
            mStartImage = (ImageView) findViewById(R.id.start_image_id);
            initTvSplash(imgPath, mskPath);

        Log.d(TAG, "versionCode=" + Utils.getVersionCode(Splash.this)
                + ", versionName=" + Utils.getVersionName(Splash.this)
                + ", entranceId=" + Utils.getEntranceId(Splash.this)
                + ", dpi=" + Utils.getScreenDensity(Splash.this, 0)
                + ", xdpi=" + Utils.getScreenDensity(Splash.this, 1)
                + ", ydpi=" + Utils.getScreenDensity(Splash.this, 2));

        isSplash = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: mCheckUpdateOnResume=" + mCheckUpdateOnResume);
        // Resumes the chain after the user comes back from the write-settings screen that
        // requestWriteSettingPermission opened. The flag is cleared so that later resumes do not
        // repeat the update check.
        if (mCheckUpdateOnResume) {
            if (Globals.gDeviceFlag == 2) {
                checkNetworkBeforeUpdate();
            } else {
                checkUpdate();
            }
            mCheckUpdateOnResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when the activity is really leaving. Removing MSG_START_DELAY stops a
        // pending home-page launch from firing after the splash is gone.
        if (isFinishing()) {
            if (Globals.gDeviceFlag != 2) {
                UserInfoManager.getInstance(Splash.this).saveUserInfo(Splash.this);
            }
            if (mSplashHandler != null) {
                mSplashHandler.removeMessages(MSG_START_DELAY);
            }
            if (mImageLoader != null) {
                mImageLoader.saveSplashImageInfo();
            }
            recycle();
        }
    }

    @Override
    protected void onTvDialogConfirmed() {
        super.onTvDialogConfirmed();
        // A userId of -1 means no cached TV user exists, so confirming the dialog quits instead of
        // retrying.
        if (TvUserInfoManager.gUserId == -1) {
            Log.w(TAG, "no cache for userId -1, just quit app...");
            finishVogueApp();
        } else if (mBreakBeforeCheckUpdate) {
            mBreakBeforeCheckUpdate = false;
            // The chain restarts at the configuration request, not at the update check.
            getRequestedParams();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendSplashAdvCompleteStat();
        finishVogueApp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                boolean granted = true;
                // Any denied permission finishes the app after reporting the ad as complete. If
                // every entry is granted, including the case of an empty array, the chain goes on
                // as in checkRunTimePermission. A null grantResults leaves the chain stopped.
                if (grantResults != null) {
                    int length = grantResults.length;
                    for (int index = 0; index < length; index++) {
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            Log.d(TAG, "permission " + permissions[index]
                                    + " not granted, result=" + grantResults[index]);
                            break;
                        }
                    }

                    if (!granted) {
                        sendSplashAdvCompleteStat();
                        finishVogueApp();
                    } else {
                        // Write-settings permission is checked second. If it is missing, the
                        // settings screen is open and onResume picks the chain up again.
                        if (requestWriteSettingPermission()) {
                            if (Globals.gDeviceFlag == 2) {
                                checkNetworkBeforeUpdate();
                            } else {
                                checkUpdate();
                            }
                        } else {
                            mCheckUpdateOnResume = true;
                        }
                    }
                }
                return;
            }
        }
    }

    private void checkNetworkBeforeUpdate() {
        if (Globals.gDeviceFlag == 2) {
            // Only TV stops here when offline, showing the TV dialog whose confirmation continues
            // through onTvDialogConfirmed. Other devices go straight to checkUpdate, which handles
            // being offline itself.
            if (Utils.isNetworkConnected(Splash.this)) {
                checkUpdate();
            } else {
                mBreakBeforeCheckUpdate = true;
                showNetworkErrorDialog();
            }
        } else {
            checkUpdate();
        }
    }

    private void hideStartImage() {
        Log.d(TAG, "hideStartImage...");
        // The start image stays up for at least 3000 ms after onCreate. For example, if the image
        // is ready 1200 ms after opening, the message is posted again with a 1800 ms delay. At
        // exactly 3000 ms it is re-posted with no delay, and the next delivery passes.
        long timeDelta = System.currentTimeMillis() - Globals.gOpenTime;
        if (timeDelta > 3000L) {
            checkRunTimePermission();
            if (mStartImage != null) {
                mStartImage.setVisibility(View.GONE);
            }
        } else {
            if (mSplashHandler != null) {
                mSplashHandler.sendEmptyMessageDelayed(MSG_HIDE_START_IMAGE,
                        3000L - timeDelta);
            }
        }
    }

    private void getUrlConfiguration() {
        // The configuration URL is built from the TV user id on every device type. The response
        // arrives later as MSG_URL_CONFIGURATION.
        String systemConfigurationUrl = VogueInterfaceManager.getSystemConfigurationUrl(
                TvUserInfoManager.gUserId);
        Log.e(TAG, "getUrlConfiguration: url=" + systemConfigurationUrl);
        VogueInterfaceManager.requestJsonFromUrl(systemConfigurationUrl, mSplashHandler,
                MSG_URL_CONFIGURATION);
    }

    private void onUrlConfigure(int arg1, Object obj) {
        if (arg1 == 1) {
            // Success copies every service domain from the configuration into Globals. The ad
            // report and ad stat URLs both get the same ad domain. An empty token leaves any
            // earlier Globals.gToken in place.
            JsonSystemConfiguration systemConfiguration = new Gson().fromJson(obj.toString(),
                    new TypeToken<JsonSystemConfiguration>() {}.getType());
            if (systemConfiguration != null) {
                JsonDomainSettings domainSettings = systemConfiguration.getDomainSettings();
                JsonPrivilege jsonPrivilege = systemConfiguration.getJsonPrivilege();
                Globals.gVogueUserUrl = domainSettings.getUser();
                Globals.gVogueContentUrl = domainSettings.getContent();
                Globals.gVoguePayUrl = domainSettings.getPay();
                Globals.gVogueSystemUrl = domainSettings.getSystem();
                Globals.gVogueApiUrl = domainSettings.getApi();
                Globals.gVogueAccountUrl = domainSettings.getAccount();
                Globals.gVogueStatisticsUrl = domainSettings.getStatistics();
                Globals.gVogueVideoUrl = domainSettings.getVideo();
                Globals.gVogueResUrl = domainSettings.getRes();
                Globals.gLakanAdvReportUrl = Globals.gLakanAdvStatUrl = domainSettings.getAd();
                Globals.gVoguePreviewVideoUrl = domainSettings.getPreviewVideo();

                Globals.gHasAdv = jsonPrivilege.getAd();
                UserInfoManager.gUserLocale = systemConfiguration.getUserLocal();
                String token = systemConfiguration.getToken();
                if (!TextUtils.isEmpty(token)) {
                    Globals.gToken = token;
                }

                // Each branch registers a listener whose callback ends in continueStartIfDelayed:
                // TV through auto-registration, logged-in users through the uuid check, and others
                // through the user-info listener.
                if (Globals.gDeviceFlag == 2) {
                    TvUserInfoManager.gUserLocale = systemConfiguration.getUserLocal();
                    TvUserInfoManager.getInstance().setOnUserAutoRegisterListener(
                            new TvUserInfoManager.OnUserAutoRegisterListener() {
                        @Override
                        public void onRegister() {
                            if (mSplashHandler != null) {
                                mSplashHandler.sendEmptyMessage(MSG_USER_INFO);
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "gIsUserLogin = " + UserInfoManager.gIsUserLogin);
                    if (UserInfoManager.gIsUserLogin) {
                        mUserInfoManager.setOnUserLoginStateChangedListener(mOnUserLoginStateChangedListener);
                        mUserInfoManager.checkUuid();
                    } else {
                        UserInfoManager.getInstance(getApplicationContext()).setOnUserInfoListener(mOnUserInfoListener);
                    }
                }

                mImageLoader.updateSplashImage();
            }
        } else {
            Log.w(TAG, "OnUrlConfigure error: " + obj);
            // On failure, TV shows a dialog that can retry through onTvDialogConfirmed, while the
            // other dialog only lets the user quit.
            if (Globals.gDeviceFlag == 2) {
                mBreakBeforeCheckUpdate = true;
                showNetworkErrorDialog();
            } else {
                showNetErrorDialog();
            }
        }
    }

    private void continueStartIfDelayed() {
        // The delay is mShowTime seconds converted to milliseconds. The default 2 gives 2000 ms,
        // and a loader value of 5 gives 5000 ms.
        if (mShowTime > 0) {
            if (mSplashHandler != null) {
                mSplashHandler.sendEmptyMessageDelayed(MSG_START_DELAY, mShowTime * 1000);
            }
        } else {
            continueStart();
        }
    }

    private void continueStart() {
        sendSplashAdvCompleteStat();
        startHomePage();
        // On TV this activity is not finished here, so it stays behind the home page.
        if (Globals.gDeviceFlag != 2) {
            finish();
        }
    }

    private void initTvSplash(String imgPath, String mskPath) {
        mTvSplashTitle = (TextView)findViewById(R.id.splash_title_id);
        mTvSplashTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TV_SPLASH_TITLE_SIZE*Globals.gScreenScale);
        mTvSplashImage = (ImageView)findViewById(R.id.splash_image_id);
        mTvSplashMask = (ImageView)findViewById(R.id.splash_mask_id);
        // The "imgPath" placeholder means no cached image. The image view is hidden and the
        // permission check starts at once, because no Glide callback will come to start it.
        // Otherwise Glide loads the image, and mGlideLoadCallback later posts
        // MSG_HIDE_START_IMAGE.
        if (!TextUtils.isEmpty(imgPath)) {
            if (imgPath.equalsIgnoreCase("imgPath")) {
                mTvSplashImage.setVisibility(View.GONE);
                Log.d(TAG, "VIENNETTA-initTvSplash before checkRunTimePermission");
                checkRunTimePermission();
            } else {
                mTvSplashImage.setVisibility(View.VISIBLE);
                GlideUtils.setImageViewUrl(this, mTvSplashImage, imgPath, R.drawable.splash_default_image_tv,
                        Globals.gScreenWidth, Globals.gScreenHeight, mGlideLoadCallback);
                startScaleAnimation(mTvSplashImage,
                        SPLASH_IMAGE_ORIGINAL_SCALE, SPLASH_IMAGE_MAX_SCALE, SPLASH_IMAGE_X_CENTER_TV, SPLASH_IMAGE_Y_CENTER_TV);
            }
        }

        if (!TextUtils.isEmpty(mskPath)) {
            if (mskPath.equalsIgnoreCase("mskPath")) {
                mTvSplashMask.setVisibility(View.GONE);
            } else {
                mTvSplashMask.setVisibility(View.VISIBLE);
                GlideUtils.setImageViewUrl(this, mTvSplashMask, mskPath, R.drawable.splash_mask_image_tv,
                        Globals.gScreenWidth, Globals.gScreenHeight);
            }
        }
    }

    private void startScaleAnimation(final ImageView imageView, float from, float to,
            float xCenter, float yCenter) {
        if (imageView != null) {
            // A hardware layer is used while the view animates and is dropped again in
            // onAnimationEnd when the animation stops.
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The view scales on both axes from `from` to `to` about the given pivot fractions.
            // With the TV values this goes from 1.0 to 1.05 and back about (0.30, 0.60), repeating
            // until the animation is cleared.
            ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to,
                    Animation.RELATIVE_TO_SELF, xCenter, Animation.RELATIVE_TO_SELF, yCenter);
            scaleAnimation.setDuration(TV_SPLASH_ANIMATION_DURATION);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            imageView.startAnimation(scaleAnimation);
        }
    }

    private void recycle() {
        // Only the TV path releases the splash and mask bitmaps and drops the view references.
        if (Globals.gDeviceFlag == 2) {
            if (mTvSplashImage != null) {
                mTvSplashImage.setImageBitmap(null);
                mTvSplashImage = null;
            }
            if (mTvSplashMask != null) {
                mTvSplashMask.setImageBitmap(null);
                mTvSplashMask = null;
            }
        }
    }

    private void setTvTheme() {
    }

    private void startDetailsTest() {
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. Clearing the handler afterwards
        // discards any step still queued, such as a delayed start or a hide-image retry.
        unregisterReceiver(mReceiver);
        super.onDestroy();
        mSplashHandler.removeCallbacksAndMessages(null);
    }

    private void checkRunTimePermission() {
        Log.d(TAG, "VIENNETTA-checkRunTimePermission: " + Build.VERSION.SDK_INT);
        boolean needPermission = false;
        // From Android M on, the missing storage, location, phone-state and accounts permissions
        // are requested together. The chain then continues in onRequestPermissionsResult. When
        // nothing is missing, or on older versions, it continues right away below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(Splash.this, permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(Splash.this, permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(Splash.this, permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(Splash.this, permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission.GET_ACCOUNTS);
            }

            if (permissionList != null && permissionList.size() > 0) {
                needPermission = true;

                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                Log.d(TAG, "checkRunTimePermission: permissions=" + permissions + ", count=" + permissionList.size());
                if (permissions != null) {
                    requestPermissions(permissions, MY_PERMISSIONS_REQUEST);
                }
            }
        }

        if (!needPermission) {
            if (requestWriteSettingPermission()) {
                if (Globals.gDeviceFlag == 2) {
                    checkNetworkBeforeUpdate();
                } else {
                    checkUpdate();
                }
            } else {
                mCheckUpdateOnResume = true;
            }
        }
    }

    private void checkUpdate(){
        Log.d(TAG, "checkUpdate...");
        // When online, the Updater decides: a new version finishes the app, otherwise the chain
        // goes on to the configuration. When offline, it goes on only if a MAC address is already
        // known; otherwise the app-finishing dialog is shown.
        if (NetUtils.isNetworkConnected(Splash.this)) {
            Updater updater = Updater.getInstance(Splash.this);
            updater.setOnUpdateListener(new Updater.OnUpdateListener() {
                @Override
                public void onResult(final boolean isNewOne) {
                    Log.d(TAG, "checkUpdate, return...");
                    if (isNewOne) {
                        sendSplashAdvCompleteStat();
                        finishVogueApp();
                    } else {
                        getRequestedParams();
                    }
                }
            });
            updater.start();
            Log.d(TAG, "checkUpdate, start...");
        } else {
            if (!TextUtils.isEmpty(Globals.gMacAddress)) {
                getRequestedParams();
            } else {
                showNetErrorDialog();
            }
        }
    }

    private boolean requestWriteSettingPermission(){
        boolean hasPermission = true;
        // Below Android M this always returns true. From M on, a missing write-settings grant
        // opens the system screen for this package and returns false, so the caller waits for
        // onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Log.d(TAG, "requestWriteSettingPermission: permission denied!!!");
                hasPermission = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(intent);
            }
        }
        return hasPermission;
    }

    private void showNetErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.string_network_not_available))
                .setTitle("\u63d0\u793a")
                .setNegativeButton("\u597d",
                        new DialogInterface.OnClickListener() {
                            // The dialog's only button dismisses it and quits the app, so this
                            // dialog ends startup.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishVogueApp();
                            }
                        }).show();
    }

    private void getRequestedParams(){
        Log.d(TAG, "Don't update, just continue.");
        // Only non-TV devices need the UserInfoManager, which onUrlConfigure uses for the login
        // check.
        if (Globals.gDeviceFlag != 2) {
            mUserInfoManager = UserInfoManager.getInstance(getApplicationContext());
        }
        getUrlConfiguration();
    }

    private void sendSplashAdvDisplayStat() {
        // Sends the display stat only when an ad start time was recorded. The duration is measured
        // from mAdvStartTime, and the ad id and flag come from the image loader.
        if (mAdvStartTime > 0 && mImageLoader != null) {
            int adId = mImageLoader.getSplashAdId();
            SyrerioAdvStat.AdvDisplayStat(17, adId, 0, 0,
                    System.currentTimeMillis() - mAdvStartTime, SyrerioAdvStat.getAdFlag(adId));
        }
    }

    private  void sendSplashAdvCompleteStat() {
        // Shares the mAdvStartTime guard with the display stat. It is called on every exit path
        // (back, denied permission, new version, normal start) to report the ad as complete.
        if (mAdvStartTime > 0 && mImageLoader != null) {
            int adId = mImageLoader.getSplashAdId();
            long playDuration = System.currentTimeMillis() - mAdvStartTime;
            SyrerioAdvStat.reportAdvComplete(17, adId, 0, 0);
        }
    }
}

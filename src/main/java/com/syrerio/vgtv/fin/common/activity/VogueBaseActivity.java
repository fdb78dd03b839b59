/*
 * Base activity that the app's screens extend. It ties their lifecycle to shared broadcasts,
 * screen orientation and focus helpers. onCreate records the network state, applies a fullscreen
 * theme and the initial orientation, publishes the instance in the static event field and
 * registers for the app-wide quit broadcast until onDestroy. Between onResume and onPause each
 * instance also listens to navigation, connectivity and low-battery broadcasts and to the
 * auto-rotate setting, so only a resumed activity acts on them. Launch helpers build implicit
 * intents from fixed action prefixes, and an in-progress flag, cleared on resume or on regaining
 * window focus, drops repeated details launches.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.network.NetBroadcastReceiver;
import com.syrerio.vgtv.fin.common.util.DialogUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;

/**
 * Implementing NetEvent lets an instance be stored in the static event field; both NetEvent
 * callbacks are left empty for subclasses to override.
 */
public class VogueBaseActivity extends FragmentActivity implements NetBroadcastReceiver.NetEvent {

    private static final String TAG = "VogueBaseActivity";

    public static final int ACTIVITY_ORIENTATION_REQUEST_CODE = 100;
    /**
     * True from a guarded details launch until onResume or the next window focus gain; while it is
     * set, the guarded startDetailsPage overloads return without launching, so a quick second
     * request opens nothing.
     */
    private boolean mIsStartActivityInProgress = false;
    /**
     * Set in onCreate and cleared on the first window focus gain; while it is true,
     * tvWindowFocusChanged skips its lost-focus logging.
     */
    private boolean mIsActivityCreating = false;
    /**
     * Last network state seen by notifyNetworkStateChanged, seeded in onCreate, so the error
     * dialog appears only on a change from connected to disconnected.
     */
    private boolean mIsNetworkAvailable = false;
    protected boolean isSplash = false;
    public static boolean mIsFirstReStart = true;

    /**
     * Read only by initScreenOrientation during onCreate, so a subclass must set it before then,
     * for example in a field initializer, to stop the base class from requesting an orientation.
     */
    protected boolean mIsScreenOrientationLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsActivityCreating = true;
        mIsNetworkAvailable = Utils.isNetworkConnected(this);
        Utils.initVogueApp(this);
        // The theme is applied here, after super.onCreate but before a subclass inflates its
        // layout, because setTheme does not restyle views that already exist.
        setTvTheme();
        initScreenOrientation();
        // The static field holds the most recently created activity; onDestroy clears it only if
        // it still points to this instance.
        event = this;
        // Unlike mReceiver, this receiver is not tied to onResume and onPause; it stays registered
        // until the matching unregister in onDestroy.
        registerReceiver(mQuitReceiver, new IntentFilter("com.android.vogue.ezine.ACTION_VOGUE_APP_QUIT"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Analytics session tracking; the matching MobclickAgent.onPause call is in onPause.
        MobclickAgent.onResume(this);
        // Returning to the foreground ends any pending details launch, so the guarded launchers
        // accept requests again.
        mIsStartActivityInProgress = false;
        // Both registrations are undone in onPause; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so these calls must stay
        // paired.
        registerBroadcastReceiver(true);
        registerSettingsContentObserver(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        MobclickAgent.onPause(this);
        registerBroadcastReceiver(false);
        registerSettingsContentObserver(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged: hasFocus=" + hasFocus + ", mIsStartActivityInProgress=" + mIsStartActivityInProgress);
        // The hook runs before mIsActivityCreating is cleared below, so on the first focus gain it
        // still sees the activity as creating.
        tvWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (mIsActivityCreating) {
                mIsActivityCreating = false;
            }
            if (mIsStartActivityInProgress) {
                // finish last start activity in progress operation.
                Log.d(TAG, "onWindowFocusChanged: reset mIsStartActivityInProgress");
                mIsStartActivityInProgress = false;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: newConfig=" + newConfig + ", orientation=" + newConfig.orientation);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs the focused view before each key is dispatched; the event then goes through normal
        // dispatch and that result is returned unchanged.
        logFocusedView();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mQuitReceiver);
        // Example: activity A is created, then B, so event becomes B; when A is later destroyed,
        // event still points to B and is left alone.
        if (event == this) {
            event = null;
        }
    }

    // Every activity of the app, paused or not, ends on the quit broadcast.
    private BroadcastReceiver mQuitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void finishVogueApp() {
        // Every instance still alive registered for this action in its onCreate, so each one calls
        // finish when the broadcast arrives.
        sendBroadcast(new Intent("com.android.vogue.ezine.ACTION_VOGUE_APP_QUIT"));
    }

    // --------------------------------------------------------
    // Callbacks:
    @Override
    public void onNetChange(boolean connected) {

    }

    /**
     * Empty hooks: when Globals.gDeviceFlag is not 2, mReceiver calls onNetChange and then
     * onWifiConnChange on each connectivity broadcast, passing the state read from Utils at that
     * moment.
     */
    @Override
    public void onWifiConnChange(boolean connected) {
    }

    // --------------------------------------------------------
    // Utils/public methods:
    protected void notifyNetworkStateChanged() {
        // Only runs for flag value 2; for other values mReceiver calls the onNetChange and
        // onWifiConnChange hooks instead.
        if (Globals.gDeviceFlag == 2) {
            if (Utils.isNetworkConnected(this)) {
                if (!mIsNetworkAvailable) {
                    mIsNetworkAvailable = true;
                }
            }else{
                // Only the change from connected to disconnected shows the dialog; a second
                // disconnection broadcast finds the flag already false and does nothing, and
                // reconnecting just sets the flag back.
                if (mIsNetworkAvailable) {
                    mIsNetworkAvailable = false;
                    showNetworkErrorDialog();
                }
            }
        }
    }

    protected void showNetworkErrorDialog() {
        // The positive button forwards to the empty onTvDialogConfirmed hook; the negative button
        // does nothing.
        DialogUtils.showTvInfoDialog(this, getResources().getString(R.string.string_network_not_available), null,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onNegativeListener() {
                    }

                    @Override
                    public void onPositiveListener() {
                        onTvDialogConfirmed();
                    }
                });
    }

    /**
     * This overload neither checks nor sets mIsStartActivityInProgress, and it always sends
     * startTag 0.
     */
    public void startDetailsPage(long vid, int vidx) {
        // The action is the fixed prefix followed by Globals.gDeviceType, so which activity
        // answers depends on that value; its result comes back through onActivityResult.
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.details." + Globals.gDeviceType);
        intent.putExtra("vid", vid);
        intent.putExtra("vidx", vidx);
        intent.putExtra("startTag", 0);
        startActivityForResult(intent, ACTIVITY_ORIENTATION_REQUEST_CODE);
    }

    public void startDetailsPage(long vid, int vidx, int startTag, String videoPath) {
        // Guarded launch: a second call before onResume or a window focus gain is logged and
        // dropped.
        if (mIsStartActivityInProgress) {
            Log.w(TAG, "startDetailsPage:another details has start already, ignor this.");
            return;
        }
        mIsStartActivityInProgress = true;
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.details." + Globals.gDeviceType);
        intent.putExtra("vid", vid);
        intent.putExtra("vidx", vidx);
        intent.putExtra("startTag", startTag);
        intent.putExtra("videoPath",videoPath);
        startActivityForResult(intent, ACTIVITY_ORIENTATION_REQUEST_CODE);
    }

    /**
     * Same guard as the overload above; special is passed through as an extra, with startTag fixed
     * at 0.
     */
    public void startDetailsPage(long vid, int vidx, int special) {
        Log.d(TAG, "startDetailsPage flag = " + special);
        if (mIsStartActivityInProgress) {
            Log.w(TAG, "startDetailsPage:another details has start already, ignor this.");
            return;
        }
        mIsStartActivityInProgress = true;
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.details." + Globals.gDeviceType);
        intent.putExtra("vid", vid);
        intent.putExtra("vidx", vidx);
        intent.putExtra("startTag", 0);
        intent.putExtra( "special", special );
        startActivityForResult(intent, ACTIVITY_ORIENTATION_REQUEST_CODE);
    }

    public void startDetailsPageWithoutResult(long vid, int vidx) {
        // Defaults are pageId 0, an empty pageName and themeMode false.
        startDetailsPageWithoutResult(vid, vidx, 0, "", false);
    }

    /**
     * Uses startActivity, so no result returns and onActivityResult cannot change orientation
     * after this launch; it also skips the in-progress guard.
     */
    public void startDetailsPageWithoutResult(long vid, int vidx, int pageId, String pageName, boolean themeMode) {
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.details." + Globals.gDeviceType);
        intent.putExtra("vid", vid);
        intent.putExtra("vidx", vidx);
        intent.putExtra("themeMode", themeMode);
        intent.putExtra("pageId", pageId);
        intent.putExtra("pageName", pageName);
        startActivity(intent);
    }

    public void startDetailsPage(ArrayList<? extends Parcelable> videoList, int position) {
        // The default startTag here is 1, while the id-based overloads default to 0.
        startDetailsPage(videoList, position, 1);
    }

    public void startDetailsPage(ArrayList<? extends Parcelable> videoList, int position, int startTag) {
        if (mIsStartActivityInProgress) {
            Log.w(TAG, "startDetailsPage:another details has start already, ignor this.");
            return;
        }
        mIsStartActivityInProgress = true;
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.details." + Globals.gDeviceType);
        intent.putExtra("startTag", startTag);
        intent.putExtra("position", position);
        // Intent extras travel through a binder transaction, so a very large list can make the
        // launch fail.
        intent.putParcelableArrayListExtra("videoList", videoList);
        startActivityForResult(intent, ACTIVITY_ORIENTATION_REQUEST_CODE);
    }

    /**
     * Private and unguarded; it always sets special to 1 and startTag to 0.
     */
    private void startSpecialDetailsPage(long vid, int vidx) {
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.details." + Globals.gDeviceType);
        intent.putExtra("vid", vid);
        intent.putExtra("vidx", vidx);
        intent.putExtra("startTag", 0);
        intent.putExtra("special", 1);
        startActivityForResult(intent, ACTIVITY_ORIENTATION_REQUEST_CODE);
    }

    public void startHomePage() {
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.home." + Globals.gDeviceType);
        Log.e("TTT", "Globals.gDeviceType" + Globals.gDeviceType);
        startActivity(intent);
    }

    public void startMyVogueActivity() {
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.myvogue");
        // Uses request code 5 and an action without the device type suffix.
        startActivityForResult(intent, TV_UPDATE_USERINFO_REQUEST_CODE);
    }

    public void startSearchActivity() {
        Intent i = new Intent("com.syrerio.vgtv.fin.intent.action.search." + Globals.gDeviceType);
        startActivity(i);
    }

    /**
     * Result codes that a launched activity can return to ask for an orientation here;
     * onActivityResult maps 1 and 2.
     */
    public static final int ACTIVITY_ORIENTATION_REQUEST_NOT_CHANGED = 0;
    public static final int ACTIVITY_ORIENTATION_REQUEST_LANDSCAPE = 1;
    public static final int ACTIVITY_ORIENTATION_REQUEST_PORTRAIT = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // Only the result code is checked, not the request code, so any child finishing with 1 or
        // 2 changes orientation; 0 and any other value, including RESULT_OK (-1), leave it as it
        // is.
        if (resultCode == ACTIVITY_ORIENTATION_REQUEST_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (resultCode == ACTIVITY_ORIENTATION_REQUEST_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void tvWindowFocusChanged(boolean hasFocus) {
        // A focus loss while mIsActivityCreating is still true is not logged; after the first
        // focus gain, each loss logs the view that held focus.
        if (!mIsActivityCreating) {
            if (!hasFocus) {
                Log.d(TAG, "tvWindowFocusChanged: lost focus, lastFocused=" + getWindow().getDecorView().findFocus());
            }
        }
    }

    protected void onTvDialogConfirmed() {
    }

    /**
     * Returns true only when FocusFinder, searching inside group from the current focus in the
     * given direction, lands exactly on view; a null group or no focused view gives false.
     */
    protected boolean isNextFocusView(int direction, ViewGroup group, View view) {
        boolean ret = false;
        if (group != null) {
            View currentFocused = getWindow().getCurrentFocus();
            if (currentFocused != null) {
                View next = FocusFinder.getInstance().findNextFocus(group, currentFocused, direction);
                if (next == view) {
                    ret = true;
                }
                Log.d(TAG, "isNextFocusView: direction=" + direction + ", view=" + view + ", next=" + next);
            }
        }
        return ret;
    }

    /**
     * Class names are compared ignoring case, so two instances of the same view class count as the
     * same. Example: the next item has the same class as the focused one, giving false; a button
     * of another class gives true. With no next view the initial true stays; a null root or no
     * focus gives false.
     */
    protected boolean isNextFocusDifferentView(ViewGroup rootView, int Direction) {
        boolean ret = true;
        if (rootView != null) {
            View currentFocused = getWindow().getCurrentFocus();
            if (currentFocused != null) {
                View nextFocus = FocusFinder.getInstance().findNextFocus(rootView, currentFocused, Direction);
                if (nextFocus != null) {
                    String nextClass = nextFocus.getClass().getName();
                    String currentClass = currentFocused.getClass().getName();
                    ret = !currentClass.equalsIgnoreCase(nextClass);
                    Log.d(TAG, "isNextFocusDifferentView: direction=" + Direction + ", currentFocused="
                            + currentFocused + ", nextFocus=" + nextFocus);
                }
                return ret;
            }
        }
        return false;
    }

    /**
     * @param rootView
     * @param Direction
     * @return true, the next view is a different view or is null, which depend on compareCurrentNext
     */
    protected boolean isNextFocusDifferentView(ViewGroup rootView, int Direction, boolean compareCurrentNext) {
        // Starts false, so a null root or no focus gives false, while a null next view gives true.
        // With compareCurrentNext set, a next view of the same class still counts as different
        // when it is another instance, so only the very same view returns false.
        boolean ret = false;
        if (rootView != null) {
            View currentFocused = getWindow().getCurrentFocus();
            if (currentFocused != null) {
                View nextFocus = FocusFinder.getInstance().findNextFocus(rootView, currentFocused, Direction);
                if (nextFocus != null) {
                    String nextClass = nextFocus.getClass().getName();
                    String currentClass = currentFocused.getClass().getName();
                    ret = !currentClass.equalsIgnoreCase(nextClass);
                    if (compareCurrentNext && !ret) {
                        ret = (nextFocus != currentFocused);
                    }
                    Log.d(TAG, "isNextFocusDifferentView: direction=" + Direction + ", currentFocused="
                            + currentFocused + ", nextFocus=" + nextFocus);
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * True only when the search returns the focused view itself, meaning focus would not move; a
     * null result, a null root or no focus gives false.
     */
    protected boolean isNextFocusSelf(ViewGroup rootView, int Direction) {
        boolean ret = false;
        if (rootView != null) {
            View currentFocused = getWindow().getCurrentFocus();
            if (currentFocused != null) {
                View nextFocusUp = FocusFinder.getInstance().findNextFocus(rootView, currentFocused, Direction);
                Log.d(TAG, "isNextFocusSelf: direction=" + Direction + ", currentFocused="
                        + currentFocused + ", nextFocusUp=" + nextFocusUp);
                if (nextFocusUp != null && (nextFocusUp == currentFocused)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Any failure to parse or start is caught and printed, such as no app handling ACTION_VIEW for
     * the URI, so the caller gets no signal.
     */
    protected void launchBrowser(String url) {
        Log.i(TAG, "launchBrowser: url=" + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int TV_UPDATE_USERINFO_REQUEST_CODE = 5;
    public static final int TV_DONOT_UPDATE_USERINFO_REQUEST_CODE = 6;
    /**
     * The url is forwarded as given; the GOTO_WEBVIEW_PAGE path runs it through getUrlWithCookies
     * first.
     */
    protected void showWebView(int adId, String url, boolean fullScreen) {
        Log.i(TAG, "showWebView: url=" + url + ", fullScreen=" + fullScreen);
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.webview");
        Log.e("TTT", "Globals.gDeviceType" + Globals.gDeviceType);
        intent.putExtra("adId", adId);
        intent.putExtra("fullScreen", fullScreen);
        intent.putExtra("url", url);
        startActivity(intent);

    }

    /**
     * A null url gives an empty string. Otherwise userId and then Globals.gCookie are appended,
     * using & when the URL already has query parameters and ? when it has none. Example: p?a=1
     * becomes p?a=1&userId= plus the id and cookie, while p becomes p?userId= plus the same.
     */
    private String getUrlWithCookies(String url) {
        String newUrl = "";
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                Set<String> names =  uri.getQueryParameterNames();
                if (names != null && names.size() > 0) {
                    newUrl = url + "&userId=" + Utils.getUserId() + Globals.gCookie;
                } else {
                    newUrl = url + "?userId=" + Utils.getUserId() + Globals.gCookie;
                }
            } catch (Exception e) {
                Log.w(TAG, "getUrlWithCookies error: " + e);
                newUrl = url + "?userId=" + Utils.getUserId() + Globals.gCookie;
            }
        }
        return newUrl;
    }

    /**
     * Static, so all activities share it; onCreate sets it and onDestroy clears it only when it
     * still holds the destroyed instance.
     */
    public static NetBroadcastReceiver.NetEvent event;
    /**
     * Registered only between onResume and onPause with the GOTO_PAGE permission, so only a
     * resumed activity handles these broadcasts, and senders must hold that permission.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Navigation actions are matched ignoring case; the topic, details, left play list and
            // pay actions are accepted but do nothing here.
            if (action.equalsIgnoreCase("GOTO_TOPIC_PAGE")) {
            } else if (action.equalsIgnoreCase("GOTO_DETAILS_PAGE")) {
            } else if (action.equalsIgnoreCase("GOTO_LEFT_PLAY_LIST_PAGE")) {
            } else if (action.equalsIgnoreCase("GOTO_PLAYER_PAGE")) {
                // Bundle getters return 0 for missing keys, so vid and vidx default to 0 when the
                // sender omits them.
                if (bundle != null) {
                    long vid = bundle.getLong("PlayVid");
                    int vidx = bundle.getInt("PlayVidx");
                    // Flag value 2 opens the details page without a result or guard, with
                    // themeMode true when vtype is 1; other values use the guarded launcher with
                    // startTag 0 and no video path.
                    if (Globals.gDeviceFlag == 2) {
                        int vtype = bundle.getInt("vtype");
                        startDetailsPageWithoutResult(vid, vidx, 0, "", (vtype == 1));
                    } else {
                        startDetailsPage(vid, vidx, 0, null);
                    }
                }
            } else if (action.equalsIgnoreCase("GOTO_PAY_PAGE")) {
            } else if (action.equalsIgnoreCase("GOTO_WEBVIEW_PAGE")) {
                if (bundle != null) {
                    String url = bundle.getString("URL");
                    boolean fullScreen = bundle.getBoolean("fullScreen");
                    int adId = bundle.getInt("AdId");
                    showWebView(adId, getUrlWithCookies(url), fullScreen);
                }
            } else if (action.equalsIgnoreCase("GOTO_BROWSER_PAGE")) {
                if (bundle != null) {
                    String url = bundle.getString("URL");
                    launchBrowser(getUrlWithCookies(url));
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Globals.gDeviceFlag == 2){
                    notifyNetworkStateChanged();
                } else {
                    Log.d(TAG, "CONNECTIVITY_ACTION intent: data=" + intent.getData() + ", intent=" + intent);
                    boolean isConnected = Utils.isNetworkConnected(context);
                    boolean isWifi = Utils.isWifiNetWorkConnection(context);
                    onNetChange(isConnected);
                    onWifiConnChange(isWifi);
                }
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                // Forwards to the overridable onBatteryLow hook, which does nothing by default.
                onBatteryLow();
            }
        }
    };
    /**
     * Called on the BATTERY_LOW broadcast event of the BroadcastReceiver mReceiver.
     */
    protected void onBatteryLow() {
        // do nothing
    }

    /**
     * Must be called alternately with true and false; onResume and onPause drive it in that order.
     */
    private void registerBroadcastReceiver(boolean isRegister) {
        if (isRegister) {
            IntentFilter filter = new IntentFilter("GOTO_TOPIC_PAGE");
            filter.addAction("GOTO_DETAILS_PAGE");
            filter.addAction("GOTO_LEFT_PLAY_LIST_PAGE");
            filter.addAction("GOTO_PLAYER_PAGE");
            filter.addAction("GOTO_PAY_PAGE");
            filter.addAction("GOTO_WEBVIEW_PAGE");
            filter.addAction("GOTO_BROWSER_PAGE");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            registerReceiver(mReceiver, filter, getPackageName() + ".permission.GOTO_PAGE", null);
        } else {
            unregisterReceiver(mReceiver);
        }
    }

    private void registerSettingsContentObserver(boolean isRegister) {
        if (isRegister) {
            // notifyForDescendants is true, so changes under the accelerometer-rotation URI also
            // reach mSettingsObserver.
            getApplication().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                    mSettingsObserver);
        } else {
            getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsObserver);
        }
    }

    /**
     * Picks the initial orientation in onCreate unless it is locked. Flag 2 always gets landscape.
     * From API 18 (JELLY_BEAN_MR2), flag 1 gets user landscape and flag 0 user portrait. Below
     * that level, the auto-rotate setting chooses between sensor and fixed variants.
     */
    protected void initScreenOrientation() {
        if (!mIsScreenOrientationLocked) {
            if (Globals.gDeviceFlag == 2) {
                Log.d(TAG, "initScreenOrientation: tv screen orientation init landscape.");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Log.d(TAG, "initScreenOrientation: apiLevel=" + Build.VERSION.SDK_INT + ", can set userLandscape or userPortrait");
                if (Globals.gDeviceFlag == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    Log.d(TAG, "initScreenOrientation: tablet init userLandscape.");
                } else if (Globals.gDeviceFlag == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    Log.d(TAG, "initScreenOrientation: tablet init userPortrait.");
                }
            } else {
                try {
                    // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting throws
                    // and lands in the catch, leaving the orientation untouched.
                    boolean autoRotateOn = (Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 1);
                    // For a flag other than 0 or 1, orientation keeps this current value and is
                    // requested again unchanged.
                    int orientation = getRequestedOrientation();
                    Log.d(TAG, "initScreenOrientation: RotationSetting=" + autoRotateOn
                            + ", orientation=" + orientation + ", configurationOrientation=" + getResources().getConfiguration().orientation);
                    if (autoRotateOn) {
                        if (Globals.gDeviceFlag == 0) {
                            Log.i(TAG, "initScreenOrientation: tablet device, accelerometer rotation on, just init to sensorPortrait");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        } else if (Globals.gDeviceFlag == 1) {
                            Log.i(TAG, "initScreenOrientation: tablet device, accelerometer rotation on, just init to sensorLandscape");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        }
                        setRequestedOrientation(orientation);
                    } else {
                        if (Globals.gDeviceFlag == 0) {
                            Log.i(TAG, "initScreenOrientation: phone device, accelerometer rotation off, just init to Portrait");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        } else if (Globals.gDeviceFlag == 1) {
                            Log.i(TAG, "initScreenOrientation: tablet device, accelerometer rotation off, just init to Landscape");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                        setRequestedOrientation(orientation);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "initScreenOrientation error:" + e);
                }
            }
        }
    }

    /**
     * The Handler binds to the thread that constructs the activity, the main thread, so onChange
     * is delivered there; only below API 18 does a setting change re-evaluate the orientation.
     */
    private ContentObserver mSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "ContentObserver, onChange: selfChange=" + selfChange);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                updateScreenOrientation();
            }
        }
    };

    /**
     * The fullscreen no-title theme is applied only for flag value 2; other values keep whatever
     * theme they already have.
     */
    private void setTvTheme() {
        if (Globals.gDeviceFlag == 2) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        }
    }

    private void logFocusedView() {
        View currentFocused = getWindow().getDecorView().findFocus();
        if (currentFocused != null) {
            Log.d(TAG, "logFocusedView: focused view=" + currentFocused);
        }
    }

    /**
     * Re-derives the orientation after an auto-rotate setting change while keeping the current
     * landscape or portrait side.
     */
    private void updateScreenOrientation() {
        int orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Globals.gDeviceFlag == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            } else if (Globals.gDeviceFlag == 0) {
                orientation = getRequestedOrientation();
                // Flag 0 keeps landscape when the current request is fixed or sensor landscape and
                // otherwise switches to user portrait; flag 1 always gets user landscape.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                        orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                }
                setRequestedOrientation(orientation);
            }
        } else {
            try {
                boolean autoRotateOn = (Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION) == 1);
                orientation = getRequestedOrientation();
                Log.d(TAG, "updateScreenOrientation: RotationSetting=" + autoRotateOn
                        + ", orientation=" + orientation + ", configurationOrientation=" + getResources().getConfiguration().orientation);
                if (autoRotateOn) {
                    if (Globals.gDeviceFlag == 0) {
                        // With auto-rotate on, a fixed side becomes its sensor variant. Example:
                        // flag 0 at LANDSCAPE becomes SENSOR_LANDSCAPE, and turning auto-rotate
                        // off later maps it back to LANDSCAPE below. Other current values are
                        // requested again unchanged.
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            // full screen
                            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                            Log.i(TAG, "updateScreenOrientation: phone device, accelerometer rotation on, full screen mode, just switch to sensorLandscape");
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                            Log.i(TAG, "updateScreenOrientation: phone device, accelerometer rotation on, not full screen mode, just switch to sensorPortrait");
                        }
                    } else if (Globals.gDeviceFlag == 1) {
                        // Flag 1 always ends in a landscape variant, sensor or fixed, whatever the
                        // current request is.
                        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        Log.i(TAG, "updateScreenOrientation: tablet device, accelerometer rotation on, just switch to sensorLandscape");
                    }
                    setRequestedOrientation(orientation);
                } else {
                    if (Globals.gDeviceFlag == 0) {
                        // With auto-rotate off, sensor variants fall back to their fixed side, the
                        // reverse of the mapping above.
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                            // full screen
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            Log.i(TAG, "updateScreenOrientation: phone device, accelerometer rotation off, full screen mode, just switch to Landscape");
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            Log.i(TAG, "updateScreenOrientation: phone device, accelerometer rotation off, not full screen mode, just switch to Portrait");
                        }
                    } else if (Globals.gDeviceFlag == 1) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        Log.i(TAG, "updateScreenOrientation: tablet device, accelerometer rotation off, just switch to Landscape");
                    }
                    setRequestedOrientation(orientation);
                }
            } catch (Exception e) {
                Log.w(TAG, "updateScreenOrientation error:" + e);
            }
        }
    }

}

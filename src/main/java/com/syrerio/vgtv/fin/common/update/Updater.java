/*
 * Runs a singleton in-app update flow: fetch a remote XML describing the latest version, compare
 * it with the installed version, ask the user, download the APK and hand it to the system package
 * installer. Every network result and dialog choice becomes a Message on mUpdaterHandler, so
 * version checks, dialogs and the final OnUpdateListener call happen on the handler's thread. The
 * steps run in order: start, checkVersion, notification dialog, download, ready dialog,
 * installUpdate. mAppUpdateInfo carries the parsed info, and later the APK path, between them. Set
 * the listener before start; recycle dismisses dialogs and drops the instance.
 */
package com.syrerio.vgtv.fin.common.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.xml.AppUpdateInfo;
import com.syrerio.vgtv.fin.common.util.DialogUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

import java.io.File;

public class Updater {

    private static final String TAG = "Updater";

    public interface OnUpdateListener {
        /**
         * Receives false when checking fails, when no newer version exists, when the download
         * fails or when an optional update is declined. Receives true when the installer is
         * launched or when a forced update is declined.
         */
        public void onResult(boolean needUpdate);
    }

    private static Updater mInstance = null;

    /**
     * Built once when the class loads, so the entrance id in effect at that moment stays fixed for
     * the life of the process.
     */
    private static final String UPDATE_URL =
            "http://res.example/android/vgtv/tv/version_tv_common_vgtv_" + Globals.gEntranceId  + ".xml" ;

    private Context mContext = null;
    private OnUpdateListener mOnUpdateListener = null;
    private AppUpdateInfo mAppUpdateInfo = null;
    private Dialog mNotifyDialog = null;
    private Dialog mReadyDialog = null;

    private static final int MSG_CHECK_UPDATE_ERROR = 0x00;
    private static final int MSG_NO_UPDATE_AVAILABLE = 0x01;
    private static final int MSG_USER_IGNOR_UPDATE = 0x02;
    private static final int MSG_XML_PARSE_OK = 0x03;
    private static final int MSG_UPDATE_FILE_READY = 0x04;

    /**
     * Created with no looper argument, so it binds to the thread that constructs the Updater. That
     * thread needs a Looper, and it receives every result.
     */
    private Handler mUpdaterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_CHECK_UPDATE_ERROR:
                case MSG_NO_UPDATE_AVAILABLE:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onResult(false);
                    }
                    break;
                case MSG_USER_IGNOR_UPDATE:
                    if (mOnUpdateListener != null) {
                        // arg1 carries the result: 1 reports true and any other value reports
                        // false.
                        mOnUpdateListener.onResult(msg.arg1 == 1 ? true : false);
                    }
                    break;
                case MSG_XML_PARSE_OK:
                    // msg.obj is the data object from the fetch in start, cast here to the parsed
                    // update info.
                    checkVersion((AppUpdateInfo)msg.obj);
                    break;
                case MSG_UPDATE_FILE_READY:
                    // msg.obj is the download result, the saved APK path.
                    showUpdateReadyDialog(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Only stores the context; the handler above is already built during field initialization.
     */
    private Updater(Context context) {
        Log.d(TAG, "Updater: context=" + context);
        mContext = context;
    }

    /**
     * The first call creates the instance. Later calls keep it and only replace its context, so
     * dialogs use the most recent caller's context.
     */
    public static Updater getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Updater(context);
        } else {
            mInstance.updateContext(context);
        }
        return mInstance;
    }

    /**
     * After this, the next getInstance builds a fresh Updater with no listener and no parsed info.
     */
    public static void recycle() {
        if (mInstance != null) {
            mInstance.destroyed();
            mInstance = null;
        }
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mOnUpdateListener = listener;
    }

    public void updateContext(Context context) {
        mContext = context;
    }

    /**
     * Parsing into AppUpdateInfo is left to SyrerioHttpManager. The callback only forwards success
     * or failure, with its data, to the handler, so checkVersion runs on the handler's thread.
     */
    public void start() {
        SyrerioHttpManager aHttpManager = new SyrerioHttpManager(
                UPDATE_URL, AppUpdateInfo.class, new SyrerioHttpManager.OnHttpResultListener() {
            @Override
            public void onResult(boolean isSuccess, int responseCode, Object data) {
                if (mUpdaterHandler != null) {
                    int flag = isSuccess ? MSG_XML_PARSE_OK : MSG_CHECK_UPDATE_ERROR;
                    Message msg = mUpdaterHandler.obtainMessage(flag, 0, 0, data);
                    mUpdaterHandler.sendMessage(msg);
                }
            }
        }, true);
        aHttpManager.connect();
    }

    /**
     * Only clears the context and closes dialogs; the listener and parsed info remain until
     * recycle drops the instance.
     */
    private void destroyed() {
        mContext = null;
        if (mNotifyDialog != null) {
            mNotifyDialog.dismiss();
            mNotifyDialog = null;
        }
        if (mReadyDialog != null) {
            mReadyDialog.dismiss();
            mReadyDialog = null;
        }
    }

    private void checkVersion(AppUpdateInfo data) {
        boolean hasUpdate = false;
        if (data != null) {
            mAppUpdateInfo = data;
            String currentVersion = Utils.getVersionName(mContext);
            String mewVersion = data.getVersion();

            // Example: with installed 1.2 and remote 1.10, the segments compare as 1 equals 1,
            // then 10 above 2, so an update is offered. The minimum version is checked only in
            // that case, and a minimum of 1.5, being above 1.2, marks the update as forced.
            if (compareVersions(mewVersion, currentVersion) > 0) {
                mAppUpdateInfo.setUpdateState(true);
                hasUpdate = true;
                String requiredVersion = data.getMinVer();
                if (compareVersions(requiredVersion, currentVersion) > 0) {
                    mAppUpdateInfo.setForceUpdate(true);
                }

            }
        }

        if (hasUpdate) {
            showUpdateNotificationDialog(mAppUpdateInfo.getInfo());
        } else {
            // Also reached when data is null, so the listener hears back whenever no dialog is
            // shown.
            if (mUpdaterHandler != null) {
                mUpdaterHandler.sendEmptyMessage(MSG_NO_UPDATE_AVAILABLE);
            }
        }
    }

    private void showUpdateReadyDialog(String apkPath) {
        // Stores the downloaded APK path so installUpdate can find it once the user confirms.
        if (mAppUpdateInfo != null) {
            mAppUpdateInfo.setAppDownloadPath(apkPath);
        }
        // A device flag of 2 selects the TV-style dialog; both variants route the choice the same
        // way.
        if (Globals.gDeviceFlag == 2) {
            DialogUtils.showTvChoiceDialog(
                    mContext,
                    mContext.getResources().getString(R.string.update_confirm_dialog_title),
                    mContext.getResources().getString(R.string.update_confirm_dialog_positive),
                    mContext.getResources().getString(R.string.update_confirm_dialog_negative),
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onPositiveListener() {
                            onUpdateConfirmDialogDismiss(true);
                        }

                        @Override
                        public void onNegativeListener() {
                            onUpdateConfirmDialogDismiss(false);
                        }
                    });
        } else {
            DialogUtils.showChoiceDialog(
                    mContext,
                    mContext.getResources().getString(R.string.update_confirm_dialog_title),
                    mContext.getResources().getString(R.string.update_confirm_dialog_positive),
                    mContext.getResources().getString(R.string.update_confirm_dialog_negative),
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onPositiveListener() {
                            onUpdateConfirmDialogDismiss(true);
                        }

                        @Override
                        public void onNegativeListener() {
                            onUpdateConfirmDialogDismiss(false);
                        }
                    });
        }
    }

    private void showUpdateNotificationDialog(String info) {
        TextView infoTextView = new TextView(mContext);
        infoTextView.setVerticalScrollBarEnabled(true);
        infoTextView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        infoTextView.setText(info);
        infoTextView.setTypeface(Typeface.DEFAULT_BOLD);
        String message = mContext.getResources().getString(R.string.update_notification_dialog_message);
        // An empty or null info leaves just the base message; otherwise the release notes follow
        // on a new line.
        if (!TextUtils.isEmpty(info)) {
            message = message + "\n" + info;
        }

        if (Globals.gDeviceFlag == 2) {
            DialogUtils.showTvChoiceDialog(
                    mContext,
                    message,
                    mContext.getResources().getString(R.string.update_notification_dialog_positive),
                    mContext.getResources().getString(R.string.update_notification_dialog_negative),
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onPositiveListener() {
                            onUpdateDialogDismiss(true);
                        }

                        @Override
                        public void onNegativeListener() {
                            onUpdateDialogDismiss(false);
                        }
                    });
        } else {
            DialogUtils.showChoiceDialog(
                    mContext,
                    message,
                    mContext.getResources().getString(R.string.update_notification_dialog_positive),
                    mContext.getResources().getString(R.string.update_notification_dialog_negative),
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onPositiveListener() {
                            onUpdateDialogDismiss(true);
                        }

                        @Override
                        public void onNegativeListener() {
                            onUpdateDialogDismiss(false);
                        }
                    });
        }
    }

    private void onUpdateDialogDismiss(boolean download) {
        if (download) {
            // Without parsed info, choosing download does nothing and the listener is never
            // called.
            if (mAppUpdateInfo != null) {
                // getLocalPath first deletes any old APK at the target path, so the download
                // writes a fresh file.
                String localPath = getLocalPath();
                SyrerioHttpManager aHttpManager = new SyrerioHttpManager(
                        mContext, mAppUpdateInfo.getPath(), localPath, new SyrerioHttpManager.OnHttpResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, int responseCode, Object data) {
                        if (mUpdaterHandler != null) {
                            // A failed download reuses the check-error message, so the listener
                            // simply receives false.
                            int flag = isSuccess ? MSG_UPDATE_FILE_READY : MSG_CHECK_UPDATE_ERROR;
                            Message msg = mUpdaterHandler.obtainMessage(flag, 0, 0, data);
                            mUpdaterHandler.sendMessage(msg);
                        }
                    }
                });
                aHttpManager.download();
            }
        } else {
            // Declining a forced update reports true; declining an optional one reports false.
            if (mAppUpdateInfo != null && mAppUpdateInfo.isUpdateForced()) {
                if (mUpdaterHandler != null) {
                    Message msg = mUpdaterHandler.obtainMessage(MSG_USER_IGNOR_UPDATE, 1, 0);
                    mUpdaterHandler.sendMessage(msg);
                }
            } else {
                if (mUpdaterHandler != null) {
                    Message msg = mUpdaterHandler.obtainMessage(MSG_USER_IGNOR_UPDATE, 0, 0);
                    mUpdaterHandler.sendMessage(msg);
                }
            }
        }
    }

    private void onUpdateConfirmDialogDismiss(boolean confirm) {
        if (confirm) {
            installUpdate();
        } else {
            // Same reporting rule as declining the first dialog: a forced update reports true.
            if (mAppUpdateInfo != null && mAppUpdateInfo.isUpdateForced()) {
                if (mUpdaterHandler != null) {
                    Message msg = mUpdaterHandler.obtainMessage(MSG_USER_IGNOR_UPDATE, 1, 0);
                    mUpdaterHandler.sendMessage(msg);
                }
            } else {
                if (mUpdaterHandler != null) {
                    Message msg = mUpdaterHandler.obtainMessage(MSG_USER_IGNOR_UPDATE, 0, 0);
                    mUpdaterHandler.sendMessage(msg);
                }
            }
        }
    }

    private void installUpdate() {
        if (mAppUpdateInfo != null) {
            String filePath = mAppUpdateInfo.getAppDownloadPath();
            File updateFile = new File(filePath);
            // Grants read and write to all users, not only the owner, so another process such as
            // the installer can open the file.
            updateFile.setReadable(true, false);
            updateFile.setWritable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start from a non-activity context such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
            String strfilepath = "" + Uri.fromFile(updateFile);
            Log.d(TAG, "installUpdate, filename is " + filePath);
            intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
            mContext.startActivity(intent);

            // Reports true as soon as the installer is launched, not when installation completes.
            if (mUpdaterHandler != null) {
                Message msg = mUpdaterHandler.obtainMessage(MSG_USER_IGNOR_UPDATE, 1, 0);
                mUpdaterHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Compares dotted versions segment by segment, padding the shorter one with 0, so 1.2 equals
     * 1.2.0. Numeric segments compare as longs and give -1, 0 or 1. If either segment is not a
     * number, the pair falls back to a case-insensitive string comparison whose result may be any
     * integer, so callers should test only the sign. Example: 1.2a against 1.2b compares 2a with
     * 2b as text and returns a negative value.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                long la = Long.parseLong(sa);
                long lb = Long.parseLong(sb);
                c = la < lb ? -1 : (la == lb ? 0 : 1);
            } catch (NumberFormatException e) {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 获取APK更新包路径，并判断是否有必要的路径和文件夹存在，如果
     * 没有则创建。
     */
    private String getLocalPath() {
        // Returns null when either folder name is empty, which leaves the download without a
        // target path. The layout is storage folder, then app name, then temp, then app-name.apk.
        // An existing APK there is deleted so each download starts from an empty file.
        String path = null;
        String strMainFolder = Utils.getAccessableStorageFolderFile();
        String strSubFolder = Utils.getApplicationName(mContext);
        if (!TextUtils.isEmpty(strMainFolder) && !TextUtils.isEmpty(strSubFolder)) {
            String strFolder = strMainFolder + "/" + strSubFolder + "/temp/";
            Log.d(TAG, "getLocalPath: strFolder=" + strFolder);
            File folderFile = new File(strFolder);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            File apkFile = new File(strFolder, strSubFolder + ".apk");
            path = apkFile.getAbsolutePath();
            if (apkFile.exists()) {
                apkFile.delete();
            }
            Log.d(TAG, "getLocalPath: strPath=" + path);
        }

        return path;
    }

}

/*
 * Bridges an xUtils file download to a progress dialog and a result listener. Progress updates
 * drive the dialog, and success, error or cancellation each report to OnHttpResultListener before
 * closing the dialog. The response code is always passed as 0. The data argument is the saved
 * file's absolute path on success, the exception message on error, or the word canceled on
 * cancellation.
 */
package com.syrerio.vgtv.fin.common.update;

import android.content.Context;
import android.util.Log;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.widget.VogueProgressDialog;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

import java.io.File;

import org.xutils.common.Callback;

public class DownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>,
        Callback.Cancelable {

    private static final String TAG = "DownloadCallback";

    private VogueProgressDialog mProgressDialog = null;
    private SyrerioHttpManager.OnHttpResultListener mOnHttpResultListener = null;

    public DownloadCallback(Context context, SyrerioHttpManager.OnHttpResultListener l) {
        mOnHttpResultListener = l;
        // Without a context no dialog is created, and every dialog step below is skipped.
        if (context != null) {
            mProgressDialog = new VogueProgressDialog(
                    context,
                    context.getResources().getString(R.string.update_progress_message),
                    context.getResources().getString(R.string.update_progress_title));
        }
    }

    @Override
    public void cancel() {
        dismissProgressDialog();
    }

    @Override
    public boolean isCancelled() {
        // Always reports not cancelled; cancel() only closes the dialog.
        return false;
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {
        Log.d(TAG, "onStarted");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        Log.d(TAG, "onLoading: total=" + total + ", current=" + current);
        if (mProgressDialog != null) {
            mProgressDialog.setMax((int) total);
            mProgressDialog.setProgress((int) current);
        }
    }

    @Override
    public void onSuccess(File result) {
        Log.d(TAG, "onSuccess: path=" + result.getAbsolutePath());
        // The listener is optional; without it a finished download only closes the dialog.
        if (mOnHttpResultListener != null) {
            mOnHttpResultListener.onResult(true, 0, result.getAbsolutePath());
        }
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.d(TAG, "onError: error=" + ex.getMessage());
        if (mOnHttpResultListener != null) {
            mOnHttpResultListener.onResult(false, 0, ex.getMessage());
        }
        dismissProgressDialog();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        if (mOnHttpResultListener != null) {
            mOnHttpResultListener.onResult(false, 0, "canceled");
        }
        dismissProgressDialog();
    }

    /**
     * Dismisses again after any result callback. Because dismissProgressDialog clears the field,
     * the second call does nothing.
     */
    @Override
    public void onFinished() {
        dismissProgressDialog();
    }

    /**
     * Nulling the field after dismissing makes repeated calls from a result callback followed by
     * onFinished close the dialog only once.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}

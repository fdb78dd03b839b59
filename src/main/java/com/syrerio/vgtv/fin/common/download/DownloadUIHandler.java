package com.syrerio.vgtv.fin.common.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;
import com.syrerio.vgtv.fin.common.download.listener.DownloadCallback;
import com.syrerio.vgtv.fin.common.download.listener.DownloadListener;

/**
 * Brings the messages that DownloadTask posts to the main thread and tells the listener: progress
 * on every message, then the finish, or the error with its message.
 */
public class DownloadUIHandler extends Handler {

    private DownloadCallback mDownloadCallback;
    private DownloadListener mDownloadListener;

    /**
     * What DownloadTask posts as msg.obj.
     */
    public static class MessageBean {
        public DownloadInfo downloadInfo;
        public String errorMsg;
        public Exception e;
    }

    public DownloadUIHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Keeps the state of the moment of posting in arg1: the task goes on changing the info.
     */
    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (msg.obj instanceof MessageBean && ((MessageBean) msg.obj).downloadInfo != null) {
            msg.arg1 = ((MessageBean) msg.obj).downloadInfo.getState();
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageBean bean = (MessageBean) msg.obj;
        DownloadListener listener = mDownloadListener;
        if (bean == null || bean.downloadInfo == null || listener == null) {
            return;
        }
        DownloadInfo info = bean.downloadInfo;
        listener.onProgress(info);
        if (msg.arg1 == DownloadManager.FINISH) {
            listener.onFinish(info);
        } else if (bean.errorMsg != null || msg.arg1 == DownloadManager.ERROR) {
            listener.onError(info, bean.errorMsg, bean.e);
        }
    }

    public DownloadCallback getmDownloadCallback() {
        return mDownloadCallback;
    }

    public void setmDownloadCallback(DownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    public DownloadListener getmDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }
}

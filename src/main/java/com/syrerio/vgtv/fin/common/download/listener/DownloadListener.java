package com.syrerio.vgtv.fin.common.download.listener;

import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;

/**
 * Told of a download's progress, end and error on the UI thread (DownloadUIHandler); of its start
 * and removal by the task and the manager.
 */
public abstract class DownloadListener {

    public abstract void onProgress(DownloadInfo downloadInfo);

    public abstract void onFinish(DownloadInfo downloadInfo);

    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public void onAdd(DownloadInfo downloadInfo) {
    }

    public void onRemove(DownloadInfo downloadInfo) {
    }
}

package com.syrerio.vgtv.fin.common.download.listener;

import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;

/**
 * Told when a task is started and when it is removed (DownloadManager.setmDownloadCallback).
 */
public interface DownloadCallback {

    void onAdd(DownloadInfo downloadInfo);

    void onRemove(DownloadInfo downloadInfo);
}

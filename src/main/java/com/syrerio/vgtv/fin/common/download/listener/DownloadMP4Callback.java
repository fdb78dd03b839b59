package com.syrerio.vgtv.fin.common.download.listener;

/**
 * Reports an MP4 download result of the item at a position: its file path, or a failure.
 */
public interface DownloadMP4Callback {

    void onSuccess(String filePath, int position);

    void onError(int position);
}

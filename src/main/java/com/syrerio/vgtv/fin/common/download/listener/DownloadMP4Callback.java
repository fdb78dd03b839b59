package com.syrerio.vgtv.fin.common.download.listener;

/**
 * Reports an MP4 download result as a file path and size, or as a state code.
 */
public interface DownloadMP4Callback {

    void onSuccess(String filePath, int size);

    void onError(int state);
}

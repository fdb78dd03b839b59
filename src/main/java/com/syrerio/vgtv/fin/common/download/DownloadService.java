package com.syrerio.vgtv.fin.common.download;

/**
 * Hands out the download manager. Its one caller only asks for the manager, which lives in the
 * process, so nothing is started here.
 */
public class DownloadService {

    public static DownloadManager getDownloadManager() {
        return DownloadManager.getInstance();
    }
}

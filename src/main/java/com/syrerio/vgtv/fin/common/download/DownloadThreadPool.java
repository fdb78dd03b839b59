package com.syrerio.vgtv.fin.common.download;

import com.syrerio.vgtv.fin.common.download.task.ExecutorWithListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The download threads: at most POOL_SIZE episodes download at once, the others wait in order.
 * Idle threads end after a minute.
 */
public class DownloadThreadPool {
    private static final int POOL_SIZE = 3;

    private final ExecutorWithListener mExecutor = new ExecutorWithListener(POOL_SIZE, POOL_SIZE, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public DownloadThreadPool() {
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public ExecutorWithListener getExecutor() {
        return mExecutor;
    }
}

/*
 * Runs submitted runnables on a ThreadPoolExecutor and, after each one ends, hands that same
 * runnable to every registered OnTaskEndListener, so a caller can match it against the runnable it
 * submitted.
 */
package com.syrerio.vgtv.fin.common.download.task;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that tells its listeners of each runnable that has ended. A listener may remove
 * itself from inside onTaskEnd.
 */
public class ExecutorWithListener extends ThreadPoolExecutor {

    /**
     * Copy-on-write, so afterExecute iterates a snapshot: a listener that removes itself mid-loop
     * causes no ConcurrentModificationException, and the remaining listeners are still called.
     */
    private final List<OnTaskEndListener> mListeners = new CopyOnWriteArrayList<OnTaskEndListener>();

    public interface OnTaskEndListener {
        void onTaskEnd(Runnable r);
    }

    public ExecutorWithListener(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public void addOnTaskEndListener(OnTaskEndListener listener) {
        mListeners.add(listener);
    }

    public void removeOnTaskEndListener(OnTaskEndListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // This runs on the worker thread that ran r, so listeners are called on that thread, not
        // on the UI thread.
        super.afterExecute(r, t);
        for (OnTaskEndListener listener : mListeners) {
            listener.onTaskEnd(r);
        }
    }
}

package com.syrerio.vgtv.fin.common.download.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask run on a given executor: onPreExecute on the caller's thread, doInBackground on the
 * executor, onPostExecute on the main thread unless cancelled. cancel never stops a running
 * doInBackground by itself; it polls isCancelled().
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final FutureTask<Result> mFuture;
    private Params[] mParams;

    public PriorityAsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                final Result result = doInBackground(mParams);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) {
                            onPostExecute(result);
                        }
                    }
                });
                return result;
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * A task not started yet never runs; a running one goes on until it sees isCancelled().
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final PriorityAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        onPreExecute();
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    /**
     * The very runnable handed to the executor, as ExecutorWithListener reports it when it ends.
     */
    public Runnable getRunnable() {
        return mFuture;
    }
}

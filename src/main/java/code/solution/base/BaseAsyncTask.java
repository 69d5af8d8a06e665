/*
 * Runs doInBackground on sDefaultExecutor inside a FutureTask. The future's done() hook posts
 * onCancelled or onPostExecute to the main thread, and it chooses between them by the task's own
 * cancel flag rather than by the future's state. execute calls onPreExecute on the calling thread
 * first. When the first parameter is a CustomContext, execute registers the task with
 * AsyncTaskManager before anything runs.
 */
package code.solution.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask in the app's own hands: doInBackground runs on the default executor and onPostExecute
 * (or onCancelled) on the main thread. When the first parameter is a CustomContext the task is bound to
 * it, so AsyncTaskManager cancels it when that context is destroyed.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {

    /**
     * The core size is two and the maximum eight, but the LinkedBlockingQueue is unbounded and
     * never refuses a task. The pool therefore never grows past its two core threads, and further
     * tasks wait in the queue.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            2, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Each execute call reads this when it schedules, so an executor set later applies only to
     * tasks started afterwards.
     */
    private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private FutureTask<Result> mFuture;

    public static void setDefaultExecutor(Executor executor) {
        sDefaultExecutor = executor;
    }

    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (params != null && params.length > 0 && params[0] instanceof CustomContext) {
            AsyncTaskManager.bindAsyncTask((CustomContext) params[0], this);
        }
        onPreExecute();
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    // done() runs after the future has finished, so get() returns at once or
                    // throws; on cancellation the result stays null.
                    result = get();
                } catch (InterruptedException | CancellationException e) {
                    // cancelled: onCancelled is posted below
                } catch (ExecutionException e) {
                    // This is thrown on the worker thread, so neither callback is posted when
                    // doInBackground throws.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                final Result finalResult = result;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set before the future is cancelled, so a cancel that lands
                        // after doInBackground returns but before this runs still gives
                        // onCancelled.
                        if (isCancelled()) {
                            onCancelled();
                        } else {
                            onPostExecute(finalResult);
                        }
                    }
                });
            }
        };
        sDefaultExecutor.execute(mFuture);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        // Before execute, mFuture is null and this returns false, yet the flag stays set, so a
        // task executed later posts onCancelled instead of onPostExecute.
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }
}

// Stands in for the support library's AsyncTaskCompat.
package android.support.v4.os;

import android.os.AsyncTask;

public final class AsyncTaskCompat {
    private AsyncTaskCompat() {
    }

    /** Runs the task on the shared thread pool. */
    @SafeVarargs
    public static <P> AsyncTask<P, ?, ?> executeParallel(AsyncTask<P, ?, ?> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

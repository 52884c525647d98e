// Stands in for the support library's AsyncTaskCompat (shrunk to v4.g.a).
package android.support.v4.g;

import android.os.AsyncTask;

public final class a {
    private a() {
    }

    /** Runs the task on the shared thread pool. */
    @SafeVarargs
    public static <P> AsyncTask<P, ?, ?> a(AsyncTask<P, ?, ?> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

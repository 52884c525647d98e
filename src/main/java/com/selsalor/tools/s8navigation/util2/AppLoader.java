/*
 * Gathers the launchable activities installed on the device on a background thread, turning each
 * into an AppItem with package name, label and icon. A progress view is shown when the task is
 * built and hidden when loading finishes. The finished list goes to finishLoading, which
 * subclasses can override to use it.
 */
package com.selsalor.tools.s8navigation.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;

import com.selsalor.tools.s8navigation.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class AppLoader extends AsyncTask<Void, Void, ArrayList<AppItem>> {
    private Context context;
    private View view;

    public AppLoader(Context context, View view) {
        this.context = context;
        this.view = view;
        // The view is shown at once, so the constructor must run on the UI thread, and view must
        // not be null here even though finishLoading checks it.
        this.view.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception during the query stops the loop and returns the items built so far, which may
     * be an empty list, instead of failing the task.
     */
    private ArrayList<AppItem> loadApps() {
        PackageManager packageManager;
        ArrayList<AppItem> result = new ArrayList<>();
        try {
            packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // get a list of launchable activities.
            List<ResolveInfo> packages = context.getPackageManager().queryIntentActivities(intent, 0);

            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).activityInfo.packageName;
                AppItem item = new AppItem(packageName,
                        packages.get(i).activityInfo.loadLabel(packageManager).toString(),
                        packages.get(i).activityInfo.loadIcon(context.getPackageManager()));
                // sortOrder keeps each item's index in the query result; for example, the third
                // resolved activity gets 2.
                item.sortOrder = i;
                result.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void finishLoading(ArrayList<AppItem> result) {
        super.onPostExecute(result);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the main thread; the task then hands its result to onPostExecute on the UI thread.
     */
    @Override
    protected ArrayList<AppItem> doInBackground(Void... params) {
        return loadApps();
    }

    @Override
    public void onPostExecute(ArrayList<AppItem> result) {
        finishLoading(result);
    }
}

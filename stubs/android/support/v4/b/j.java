// Stands in for the support library's Fragment (shrunk to v4.b.j), built on android.app.Fragment.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The framework calls its callbacks; each one hands over to the short-named member the app
 * overrides.
 */
public class j extends Fragment {
    /** Below 0 until the fragment is added to an activity. */
    public int n = -1;
    /** The fragment's arguments. */
    public Bundle p;

    /** Makes the fragment's view (onCreateView). */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Runs right after the view is made (onViewCreated). */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** Runs when the fragment is attached to its activity. */
    public void a(Activity activity) {
    }

    /** Runs on resume. */
    public void m() {
    }

    /** Runs when the view goes (onDestroyView). */
    public void a() {
    }

    /** Receives an activity result. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** Receives a permission result. */
    public void a(int requestCode, int[] grantResults) {
    }

    /** Handles an options menu item. */
    public boolean a(MenuItem item) {
        return false;
    }

    public final Activity g() {
        return getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    public final void a(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, requestCode);
            return;
        }
        // Before API 23 permissions are granted at install, so the answer is known at once.
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = getActivity().checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        a(requestCode, grantResults);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        n = 0;
        // p and the framework's arguments are kept as one, so they survive a re-creation.
        if (p == null) {
            p = getArguments();
        } else if (getArguments() == null) {
            setArguments(p);
        }
        a(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        n = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        m();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        a();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }
}

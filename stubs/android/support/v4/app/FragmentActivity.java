// Stands in for the support library's FragmentActivity, built on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
    /** The fragment manager of this activity. */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}

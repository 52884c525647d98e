// Stands in for the support library's FragmentActivity (shrunk to v4.b.k), built on android.app.Activity.
package android.support.v4.b;

import android.app.Activity;
import android.app.FragmentManager;

public class k extends Activity {
    /** The fragment manager of this activity. */
    public FragmentManager b_() {
        return getFragmentManager();
    }
}

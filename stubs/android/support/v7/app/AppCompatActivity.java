// Stands in for the support library's AppCompatActivity, built on the framework action bar.
package android.support.v7.app;

import android.support.v4.b.k;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends k {
    private AppCompatDelegate delegate;

    /** Makes the toolbar this activity's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Same as setSupportActionBar. */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public AppCompatDelegate d() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }
}

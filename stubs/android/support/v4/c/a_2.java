// Stands in for the support library's ContextCompat (shrunk to v4.c.a_2).
package android.support.v4.c;

import android.content.Context;
import android.os.Process;

public final class a_2 {
    private a_2() {
    }

    /** PackageManager.PERMISSION_GRANTED when this process holds the permission. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

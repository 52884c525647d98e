// Stands in for the support library's AlertDialog; the same dialog as v7.app.d.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends d {
    AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends d.a {
        public Builder(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public AlertDialog b() {
            AlertDialog dialog = new AlertDialog(a.a, theme);
            a.apply(dialog);
            return dialog;
        }
    }
}

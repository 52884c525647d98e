// Stands in for the support library's AlertController.AlertParams: what an alert dialog builder collects.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertParams {
    /** The builder's context. */
    public final Context a;
    /** Negative button text. */
    public CharSequence k;
    /** Negative button listener. */
    public DialogInterface.OnClickListener l;
    CharSequence title;
    CharSequence message;
    CharSequence positiveText;
    DialogInterface.OnClickListener positiveListener;
    View view;
    boolean cancelable = true;

    AlertParams(Context context) {
        a = context;
    }

    void apply(android.app.AlertDialog dialog) {
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (view != null) {
            dialog.setView(view);
        }
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (k != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, k, l);
        }
        dialog.setCancelable(cancelable);
    }
}

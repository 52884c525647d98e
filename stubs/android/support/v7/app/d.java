// Stands in for the support library's AlertDialog (shrunk to v7.app.d), built on the framework's.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class d extends android.app.AlertDialog {
    d(Context context, int theme) {
        super(context, theme);
    }

    /** The dialog's button for DialogInterface.BUTTON_POSITIVE and the like, once shown. */
    public Button a(int which) {
        return getButton(which);
    }

    /** The builder. */
    public static class a {
        public final AlertParams a;
        final int theme;

        public a(Context context, int theme) {
            a = new AlertParams(context);
            this.theme = theme;
        }

        /** The title. */
        public a a(CharSequence title) {
            a.title = title;
            return this;
        }

        /** The message. */
        public a b(CharSequence message) {
            a.message = message;
            return this;
        }

        /** Makes the dialog cancelable by back and by a tap outside. */
        public a a() {
            a.cancelable = true;
            return this;
        }

        /** The positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            a.positiveText = text;
            a.positiveListener = listener;
            return this;
        }

        /** The negative button. */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            a.k = text;
            a.l = listener;
            return this;
        }

        /** The content view. */
        public a a(View view) {
            a.view = view;
            return this;
        }

        /** Creates the dialog. */
        public d b() {
            d dialog = new d(a.a, theme);
            a.apply(dialog);
            return dialog;
        }
    }
}

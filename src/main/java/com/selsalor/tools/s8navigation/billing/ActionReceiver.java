/*
 * Forwards every broadcast it receives to one callback, ignoring the intent's contents. The
 * listener is fixed at construction and may be null, in which case broadcasts are dropped.
 */
package com.selsalor.tools.s8navigation.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActionReceiver extends BroadcastReceiver {
    private final ActionListener listener;

    public ActionReceiver(ActionListener listener1) {
        this.listener = listener1;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.listener != null) {
            this.listener.onAction();
        }
    }

    public interface ActionListener {
        void onAction();
    }
}

// Stands in for the ads SDK's AdListener under its shrunk name a_2.
package com.google.android.gms.ads;

public class a_2 extends AdListener {
    /** No ad could be loaded: the same callback as onAdFailedToLoad. */
    public void a(int errorCode) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }
}

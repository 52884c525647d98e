// Stands in for the ads SDK's InterstitialAd; with no ad network a load is ready at once and a show closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** Whether an ad has loaded and not been shown yet. */
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** With no ad network the unit id picks nothing. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: it is ready at once and the listener hears it. */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** Whether an ad has loaded and not been shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; with nothing to show it reports closed at once. A second show needs a new load. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}

// Stands in for the ads SDK's InterstitialAd under its shrunk name g.
package com.google.android.gms.ads;

import android.content.Context;

public class g extends InterstitialAd {
    public g(Context context) {
        super(context);
    }

    /** Same as setAdUnitId. */
    public void a(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    /** Same as setAdListener. */
    public void a(AdListener listener) {
        setAdListener(listener);
    }

    /** Same as loadAd. */
    public void a(AdRequest request) {
        loadAd(request);
    }
}

/*
 * Loads and shows one full-screen interstitial ad whose unit id comes from string resources.
 * loadAd must run first: it creates the ad object, sets a close listener and requests the first
 * ad. Until then showAd returns false, and buildAdRequest has no ad object to load into. Each time
 * a shown ad is closed, a new request is sent so another ad can be ready for the next showAd call.
 */
package com.selsalor.tools.s8navigation.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selsalor.tools.s8navigation.R;

import java.util.Random;

public final class AdManager {
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    private Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public final void loadAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.popup_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                buildAdRequest();
            }
        });
        buildAdRequest();
    }

    public final boolean showAd(boolean force) {
        if (PrefUtils.isProVersion(context)) {
            return false;
        }

        // only when an ad has been loaded
        if (interstitialAd == null || !interstitialAd.isLoaded())
            return false;

        if (!force) {
            // nextInt(3) returns 0, 1 or 2, so a call without force shows the ad about one time in
            // three.
            int value = new Random().nextInt(3);
            if (value != 1) {
                return false;
            }
        }

        //showing ads
        interstitialAd.show();

        return true;
    }

    public final void buildAdRequest() {
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}

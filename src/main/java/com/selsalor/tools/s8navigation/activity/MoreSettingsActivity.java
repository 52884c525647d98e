/*
 * Shows a settings screen with an up-arrow toolbar and a banner ad, and routes both exits (back
 * and the up arrow) through AdManager.showAd(true). AdManager loads its ad once in onCreate. The
 * banner's listener reveals the AdView only after a load succeeds and only for a non-pro user.
 * onResume hides the banner again whenever PrefUtils reports the pro version.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.PrefUtils;

public class MoreSettingsActivity extends AppCompatActivity {

    Context context;
    private AdManager adManager;
    private Toolbar toolbar;
    AdView adView;
    private AdRequest adRequest;
    boolean adLoaded = false;

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the AdManager ad is
        // requested.
        super.onBackPressed();
        adManager.showAd(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings);

        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.more_settings));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adManager = new AdManager(context);
        adManager.loadAd();

        // Any exception from finding, casting or loading the banner is printed and swallowed, so
        // the screen stays usable without an ad.
        try {
            adView = (AdView) findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {


                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    // Visibility changes only here, after a successful load; a failed load leaves
                    // the view as the layout set it.
                    adLoaded = true;
                    if (!PrefUtils.isProVersion(context) && adView != null && adLoaded) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is reported as handled here; every other item returns whatever
        // the superclass decides.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                adManager.showAd(true);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PrefUtils.isProVersion(context)) adView.setVisibility(View.GONE);
    }
}

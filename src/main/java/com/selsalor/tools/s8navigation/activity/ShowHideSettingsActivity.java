/*
 * Shows the show/hide settings screen with a toolbar and an up arrow, plus two kinds of ads. An
 * AdManager ad is loaded in onCreate and shown when the user leaves by back or up. A banner AdView
 * becomes visible only after it loads and only when the user is not on the pro version, and
 * onResume hides it for pro users. Errors while setting up the banner are caught and logged, so
 * the screen still opens.
 */
package com.selsalor.tools.s8navigation.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.AdManager;
import com.selsalor.tools.s8navigation.util.PrefUtils;

public class ShowHideSettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private AdManager adManager;
    Context context;
    AdView adView;
    private AdRequest adRequest;
    boolean adShown = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back and up both call showAd(true) after leaving, so the ad loaded in onCreate gets its
        // chance on either exit.
        adManager.showAd(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_hide_settings);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.show_hide_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adManager = new AdManager(context);
        adManager.loadAd();


        try {
            adView = (AdView) findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adShown = true;
                    // adShown is set just above, so visibility depends only on the pro check and
                    // on the view being present.
                    if (!PrefUtils.isProVersion(context) && adView != null && adShown) {
                        adView.setVisibility(View.VISIBLE);

                    }

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }
            });
            adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                // finish is called before showAd, in the same order as the back path.
                adManager.showAd(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Checked again on every resume, so a switch to pro made elsewhere hides the banner on
        // return.
        if (PrefUtils.isProVersion(context)) {
            adView.setVisibility(View.GONE);
        }
    }
}

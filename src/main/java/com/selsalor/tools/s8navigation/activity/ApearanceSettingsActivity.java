/*
 * Hosts the appearance settings under a toolbar with an up arrow. It also loads a full-screen ad
 * through AdManager and a banner AdView. Leaving by back or by up shows the AdManager ad. The
 * banner is made visible only after it loads, and only for users without the pro version.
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

public class ApearanceSettingsActivity extends AppCompatActivity {
    private AdManager adManager;
    Context context;
    private Toolbar toolbar;
    
    private AdRequest adRequest;
    AdView adView;
    /**
     * This is set when the banner finishes loading.
     */
    boolean adLoaded = false;
    
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adManager.showAd(true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apearance_settings);
        context = this;
        
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.appearance_settings));
        setSupportActionBar(toolbar);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        adManager = new AdManager(context);
        adManager.loadAd();
    
        try {
            adView = (AdView) findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                // The pro check is made when the ad arrives, so a pro user never has the banner
                // shown even if the load ends after onResume.
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                    if (!PrefUtils.isProVersion(context))
                        if(adView!=null && adLoaded)adView.setVisibility(View.VISIBLE);
                }
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The value starts as true, so the home case reports the event as handled.
        boolean value = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                adManager.showAd(true);
                break;
            
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a user who turned pro hides a banner that
        // was already shown.
        if (PrefUtils.isProVersion(context))
            adView.setVisibility(View.GONE);
    }
}

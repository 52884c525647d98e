package com.selsalor.tools.s8navigation.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.android.vending.billing.BillingStore;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.billing.ActionReceiver;
import com.selsalor.tools.s8navigation.billing.BillingHelper;
import com.selsalor.tools.s8navigation.billing.BillingResult;
import com.selsalor.tools.s8navigation.billing.NavigationException;
import com.selsalor.tools.s8navigation.fragment.NavigationFragment;
import com.selsalor.tools.s8navigation.util.PrefUtils;

/**
 * Main screen: the toolbar and NavigationFragment. Turns pro on once the premium item is bought
 * or found owned.
 */
public class NavigationActivity extends AppCompatActivity implements ActionReceiver.ActionListener {
    static final String premiumSku = "s8_navigation_premium";
    public BillingHelper billingHelper;
    public BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, String sku) {
            if (result.isSuccess() && premiumSku.equals(sku)) {
                setProVersion();
            }
        }
    };
    private ActionReceiver purchasesReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        billingHelper = new BillingHelper(this);
        purchasesReceiver = new ActionReceiver(this);
        registerReceiver(purchasesReceiver, new IntentFilter(BillingStore.ACTION_PURCHASES_UPDATED));
        onAction();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(purchasesReceiver);
        super.onDestroy();
    }

    /**
     * Checks with the store whether the premium item is owned.
     */
    @Override
    public void onAction() {
        try {
            if (billingHelper.isOwned(premiumSku)) {
                setProVersion();
            }
        } catch (NavigationException ex) {
        }
    }

    private void setProVersion() {
        PrefUtils.setPrefFlag(this, "example_proversion@_navigation");
        NavigationFragment fragment = (NavigationFragment) getFragmentManager().findFragmentById(R.id.navigation_fragment);
        if (fragment != null) {
            fragment.refreshProPreference();
        }
    }
}

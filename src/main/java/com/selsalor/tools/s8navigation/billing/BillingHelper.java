package com.selsalor.tools.s8navigation.billing;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.BillingStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store: starts purchases and asks which items are owned.
 */
public final class BillingHelper {
    private final Context context;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, String sku);
    }

    public static final class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public BillingHelper(Context context) {
        this.context = context;
    }

    /**
     * Asks the store to buy sku and hands its answer to the listener. Throws when the store
     * cannot start a purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String payload) throws BillingException {
        int response = BillingStore.buy(activity, sku, payload);
        if (response == BillingStore.RESULT_BILLING_UNAVAILABLE) {
            throw new BillingException("Billing unavailable");
        }
        listener.onPurchaseFinished(new BillingResult(response, response == BillingStore.RESULT_OK ? "Purchased" : "Not paid"), sku);
    }

    /**
     * Throws when the store cannot tell which items are owned.
     */
    public boolean isOwned(String sku) throws NavigationException {
        List<String> items = new ArrayList<>();
        int response = BillingStore.getPurchases(context, items);
        if (response != BillingStore.RESULT_OK) {
            throw new NavigationException(response, "Could not read the purchases");
        }
        return items.contains(sku);
    }
}

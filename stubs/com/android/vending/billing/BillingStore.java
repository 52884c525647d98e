package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the app store's billing service, which is not rebuilt. It answers every purchase
 * unpaid and owns nothing; only a test's own call to markOwned makes an item owned.
 */
public final class BillingStore {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private static final Map<Context, Set<String>> owned = new WeakHashMap<>();

    private static Set<String> ownedBy(Context context) {
        Context app = context.getApplicationContext();
        Set<String> items = owned.get(app);
        if (items == null) {
            items = new HashSet<>();
            owned.put(app, items);
        }
        return items;
    }

    /** No payment can be made here, so every purchase ends unpaid. */
    public static int buy(Context context, String sku, String payload) {
        return RESULT_USER_CANCELED;
    }

    /** Adds the owned items to out and returns the response code. */
    public static int getPurchases(Context context, List<String> out) {
        out.addAll(ownedBy(context));
        return RESULT_OK;
    }

    /** For tests only: marks an item owned and tells the app, as the store does after a purchase. */
    public static void markOwned(Context context, String sku) {
        ownedBy(context).add(sku);
        context.sendBroadcast(new Intent(ACTION_PURCHASES_UPDATED));
    }
}

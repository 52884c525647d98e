package com.selsalor.tools.s8navigation.billing;

import com.android.vending.billing.BillingStore;

/**
 * A store answer: its response code and a message.
 */
public final class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingStore.RESULT_OK;
    }
}

/*
 * Carries a numeric code and message as a BillingResult on the exception, and its message also
 * becomes the exception message. The public constructors differ only in whether a cause is
 * chained.
 */
package com.selsalor.tools.s8navigation.billing;

public final class NavigationException extends Exception {
    BillingResult result;

    public NavigationException(int code, String message, Exception ex) {
        this(new BillingResult(code, message), ex);
    }

    public NavigationException(int code, String message) {
        this(new BillingResult(code, message));
    }

    private NavigationException(BillingResult billingResult) {
        this(billingResult, (Exception) null);
    }

    /**
     * All constructors end here, so result is set whenever the exception is built.
     */
    private NavigationException(BillingResult billingResult, Exception ex) {
        super(billingResult.message, ex);
        this.result = billingResult;
    }
}

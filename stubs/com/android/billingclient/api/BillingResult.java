// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves and
// no store answers: an unpaid store. It holds no purchases and no products, and its purchase flow
// buys nothing, unless a test's own call adds them (BillingClient.addPurchase, addSkuDetails).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    /**
     * Only a code here; the library's result also holds a debug message.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

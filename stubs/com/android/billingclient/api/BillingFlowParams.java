// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves and
// no store answers: an unpaid store. It holds no purchases and no products, and its purchase flow
// buys nothing, unless a test's own call adds them (BillingClient.addPurchase, addSkuDetails).
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}

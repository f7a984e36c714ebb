// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves and
// no store answers: an unpaid store. It holds no purchases and no products, and its purchase flow
// buys nothing, unless a test's own call adds them (BillingClient.addPurchase, addSkuDetails).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it in JSON: productId, type and price. */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    @Override
    public String toString() {
        return "SkuDetails" + json;
    }
}

// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves and
// no store answers: an unpaid store. It holds no purchases and no products, and its purchase flow
// buys nothing, unless a test's own call adds them (BillingClient.addPurchase, addSkuDetails).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** A purchase as the store describes it in JSON: productId and purchaseState (1 purchased). */
public class Purchase {
    private final JSONObject json;

    /**
     * The signature is dropped here, while the library's Purchase keeps it for getSignature().
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    @Override
    public String toString() {
        return "Purchase" + json;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves and
// no store answers: an unpaid store. It holds no purchases and no products, and its purchase flow
// buys nothing, unless a test's own call adds them (BillingClient.addPurchase, addSkuDetails).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * Static, so purchases, products and connections are shared by every client and outlive a test
     * until clearStore().
     */
    private static final List<BillingClient> connected = new ArrayList<>();
    private static final Map<String, List<Purchase>> purchases = new HashMap<>();
    private static final List<SkuDetails> catalog = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests: the store now holds this purchase, and every connected client hears of it. */
    public static void addPurchase(String skuType, Purchase purchase) {
        purchases.computeIfAbsent(skuType, type -> new ArrayList<>()).add(purchase);
        List<Purchase> update = new ArrayList<>();
        update.add(purchase);
        for (BillingClient client : new ArrayList<>(connected)) {
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), update);
        }
    }

    /** For tests: the store now offers this product. */
    public static void addSkuDetails(SkuDetails skuDetails) {
        catalog.add(skuDetails);
    }

    /** For tests: the store is empty again and no client is connected. */
    public static void clearStore() {
        purchases.clear();
        catalog.clear();
        connected.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected.add(this);
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected.remove(this);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>(purchases.getOrDefault(skuType, new ArrayList<>()));
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails details : catalog) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                list.add(details);
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /** Nothing can be bought here: the flow ends as if the user cancelled it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "launchBillingFlow " + params.getSkuDetails().getSku());
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
        // The library returns OK when it opens the purchase screen and reports the outcome later
        // through the listener; this stub returns the cancel code at once and also posts it with a
        // null purchase list.
        handler.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here, while the library's build() throws when no purchases listener was given
         * or enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}

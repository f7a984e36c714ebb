/*
 * Wraps a Play Billing client for one Activity. The constructor builds the client and starts
 * connecting at once. When setup returns OK, the listener gets onSetupFinished and then one
 * onPurchasesUpdated call with all owned in-app and subscription purchases together. Later
 * purchase results from the store arrive through that same callback. connectionState keeps the
 * last setup result, so callers can check readiness before querySkuDetails or launchPurchaseFlow.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to Play Billing when created. Once set up it tells the listener, then hands it the
 * purchases the store holds; later purchase updates reach it too.
 */
public final class BillingHelper {
    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;
    /**
     * -1 means not connected; any other value is a billing response code.
     */
    private int connectionState = -1;

    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Pending purchases are enabled before build. The setListener callback receives every
        // result of a launched purchase flow.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.debug("Billing setup finished: " + billingResult.getResponseCode());
                // Stored for every outcome, so a failed setup leaves its error code here rather
                // than -1.
                connectionState = billingResult.getResponseCode();
                if (connectionState == BillingClient.BillingResponseCode.OK) {
                    listener.onSetupFinished();
                    // Runs right after the listener is told setup finished, in the same callback,
                    // so the connection is up when the list arrives.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectionState = -1;
            }
        });
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancels and errors are only logged and never reach the listener. An OK result with a
        // null list is also only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            Logger.info("Purchase not completed: " + billingResult.getResponseCode());
        }
    }

    private void queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        // Both kinds are merged into one list. A type whose list is null adds nothing, and the
        // listener gets the list even when it is empty.
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(type);
            if (result.getPurchasesList() != null) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        listener.onPurchasesUpdated(purchases);
    }

    /**
     * The response code of the setup, -1 until it finished or after the service disconnected.
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * The answer arrives asynchronously at responseListener, and a finished setup is needed first.
     */
    public void querySkuDetails(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    public void launchPurchaseFlow(SkuDetails skuDetails) {
        // Launched from the Activity given at construction. The outcome arrives in
        // onPurchasesUpdated, not here.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void destroy() {
        // Nothing in this class starts the connection again, so billing afterwards needs a new
        // BillingHelper.
        billingClient.endConnection();
    }

    public interface BillingListener {
        /**
         * Called only after an OK setup, and before the first purchase list arrives.
         */
        void onSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}

/*
 * Shows the premium purchase options and lets the user buy a subscription or a one-time lifetime
 * product through BillingHelper. initViews reads intent extras and, for users not yet upgraded,
 * the remote config promotion to pick normal, discount or sale pricing, which fixes the one-year
 * SKU that is queried and bought. When the billing connection reports setup finished, subscription
 * prices are queried, and that callback then starts the lifetime price query. Purchase updates set
 * the "upgrade_user" and IS_VIP preferences and post an UpgradeEvent on EventBus. onCreate and
 * onDestroy each run a package check that ends the process on mismatch.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.Promotion;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.ToastUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.ClickUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventSubscriber;
import unnamed.UpgradeEvent;
import unnamed.BillingHelper;
import unnamed.Logger;
import unnamed.PrefKeys;

/**
 * The layout comes from getLayoutId and initViews is an override from BaseActivity, so views and
 * billing are set up there rather than in onCreate.
 */
public class PremiumUpgradeActivity extends BaseActivity {
    /**
     * Price labels and purchases are matched by string equality with these ids, so they must equal
     * the product ids in the store; lifetimeSku is queried as "inapp", the others as "subs".
     */
    private static String oneYearSku = "premium_for_one_year";
    private static String sixMonthsSku = "premium_for_six_months";
    private static String oneMonthSku = "premium_for_one_month";
    public static String lifetimeSku = "pro_lifetime";

    /**
     * The sale id is the default for selectedSku, and the discount id is used only when
     * discountMode is set.
     */
    private static String oneYearSaleSku = "premium_for_one_year_sale";
    private static String oneYearDiscountSku = "premium_for_one_year_discount";
    /**
     * loadSubscriptionPrices and the one-year click check saleMode before discountMode, while the
     * label setup in initViews checks discountMode first.
     */
    private boolean saleMode;
    private boolean discountMode;

    private FirebaseRemoteConfig remoteConfig;

    private Promotion promotion;

    private BillingHelper billingHelper;

    /**
     * The one-year SKU used in sale mode; initViews replaces it with the promotion's sku id when
     * that id is non-empty.
     */
    private String selectedSku = oneYearSaleSku;

    /**
     * Shows a dialog with a single positive button that has no listener; it is used when the store
     * returns no product or when a purchase query fails.
     */
    private void showStoreErrorDialog() {
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.check_google_store_is_open);
        builder.setPositiveButton(R.string.sure, null);
        builder.build().show();
    }

    /**
     * Only the first returned entry is read, and its label is set only if its sku equals
     * lifetimeSku. An empty or null list shows the store dialog, while a non-zero response code is
     * only logged. The isFinishing check skips view updates once the activity is closing.
     */
    private void loadLifetimePrice() {
        List<String> skuList = new ArrayList<>();
        skuList.add(lifetimeSku);
        billingHelper.querySkuDetails("inapp", skuList, (billingResult, skuDetailsList) -> {
            if (isFinishing()) {
                return;
            }
            if (billingResult.getResponseCode() != 0) {
                Logger.logError("Unsuccessful query for type: inapp. Error code: " + billingResult.getResponseCode());
            } else if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                showStoreErrorDialog();
            } else {
                Logger.logDebug("skuDetailsList" + skuDetailsList);
                SkuDetails skuDetails = skuDetailsList.get(0);
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();
                if (lifetimeSku.equals(sku)) {
                    TextView lifetimeTextView = findViewById(R.id.lifetime_tv);
                    lifetimeTextView.setText(getString(R.string.lifetime, price));
                }
            }
        });
    }

    /**
     * Queries three subscription SKUs, with the one-year entry chosen by mode: sale uses
     * selectedSku, discount uses the discount id, otherwise the normal id. For example, sale mode
     * with a promotion sku id "x" queries one month, six months and "x".
     */
    private void loadSubscriptionPrices() {
        List<String> skuList = new ArrayList<>();
        skuList.add(oneMonthSku);
        skuList.add(sixMonthsSku);

        if (saleMode) {
            skuList.add(selectedSku);
        } else if (discountMode) {
            skuList.add(oneYearDiscountSku);
        } else {
            skuList.add(oneYearSku);
        }

        billingHelper.querySkuDetails("subs", skuList, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != 0) {
                Logger.logError("Unsuccessful query for type: subs. Error code: " + billingResult.getResponseCode());
            } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Logger.logDebug("skuDetailsList" + skuDetailsList);
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    String price_new = skuDetails.getPrice();
                    if (oneMonthSku.equals(sku)) {
                        TextView oneMonthTv = findViewById(R.id.one_month_tv);
                        oneMonthTv.setText(getString(R.string.one_month, price_new));
                    } else if (sixMonthsSku.equals(sku)) {
                        TextView sixMonthTv = findViewById(R.id.six_month_tv);
                        sixMonthTv.setText(getString(R.string.six_month, price_new));
                    } else if (oneYearSku.equals(sku) || oneYearDiscountSku.equals(sku) || selectedSku.equals(sku)) {
                        TextView oneYearTv = findViewById(R.id.one_year_tv);
                        oneYearTv.setText(getString(R.string.one_year, price_new));
                    }
                }
            }

            // Runs after every outcome, including a failed query, so the lifetime price is always
            // requested once the subscription query returns.
            loadLifetimePrice();
        });
    }

    /**
     * Maps the flag to one SKU: 0 one month, 1 six months, 2 one year, 3 discount, 4 selectedSku,
     * 5 lifetime. Any other value leaves the list empty.
     */
    private void startPurchase(int flag) {
        List<String> skuList = new ArrayList<>();
        switch (flag) {
            case 5:
                skuList.add(lifetimeSku);
                break;
            case 4:
                skuList.add(selectedSku);
                break;
            case 3:
                skuList.add(oneYearDiscountSku);
                break;
            case 2:
                skuList.add(oneYearSku);
                break;
            case 1:
                skuList.add(sixMonthsSku);
                break;
            case 0:
                skuList.add(oneMonthSku);
                break;
        }

        // Only flag 5 is an "inapp" product and every lower flag is a subscription, so a new flag
        // has to keep this ordering.
        String skuType = flag < 5 ? "subs" : "inapp";

        // Only the first entry is launched. An empty result does nothing, while a non-zero code
        // also shows the store dialog.
        billingHelper.querySkuDetails(skuType, skuList, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != 0) {
                Logger.logError("Unsuccessful query for type: " + skuType + ". Error code: " + billingResult.getResponseCode());
                showStoreErrorDialog();
            } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Logger.logDebug("skuDetailsList.size(): " + skuDetailsList.size());
                SkuDetails skuDetails = skuDetailsList.get(0);
                billingHelper.launchPurchaseFlow(skuDetails);
            }
        });
    }

    /**
     * The preference is written before the event is posted, so subscribers that read Prefs already
     * see the upgraded state.
     */
    private void onUpgradeGranted() {
        Prefs.putBoolean("upgrade_user", true);
        EventBus.getDefault().post(new UpgradeEvent());
    }

    /**
     * Purchases start only when the connection state is above -1; otherwise the click is dropped
     * without any message.
     */
    public void purchaseIfReady(int flag) {
        if (billingHelper != null && billingHelper.getConnectionState() > -1) {
            startPurchase(flag);
        }
    }

    /**
     * Sets a one-hour minimum fetch interval and the XML defaults, then reads the "promotion"
     * string and parses it with Gson into Promotion. No fetch is started here. Any exception,
     * including a JSON parse failure, is logged, and promotion keeps its previous value.
     */
    public void loadRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            configSettings.setDeveloperModeEnabled(false);
            configSettings.setMinimumFetchIntervalInSeconds(3600L);

            FirebaseRemoteConfigSettings settings = configSettings.build();
            remoteConfig.setConfigSettingsAsync(settings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            String promotionStr = remoteConfig.getString("promotion");
            if (!TextUtils.isEmpty(promotionStr)) {
                promotion = new com.google.gson.Gson().fromJson(promotionStr, Promotion.class);
            }
        } catch (Exception ex) {
            Logger.logWarn(ex.toString());
        }
    }

    /**
     * Called from onSetupFinished, so prices load only after billing setup reports finished and
     * the connection state is above -1.
     */
    public void refreshSubscriptionsIfReady() {
        if (billingHelper != null && billingHelper.getConnectionState() > -1) {
            loadSubscriptionPrices();
        }
    }

    @Override
    public void initViews() {
        findViewById(R.id.action_back).setOnClickListener(v -> finish());

        // Both modes can be requested through intent extras; sale mode can also come from the
        // promotion flag below.
        discountMode = getIntent().getBooleanExtra("extra_discount", false);
        saleMode = getIntent().getBooleanExtra("extra_sale", false);

        // Remote config is read only when sale mode was not already requested and the user has not
        // upgraded, and a promotion flag of "1" turns sale mode on.
        if (!saleMode && !Prefs.getBoolean("upgrade_user", false)) {
            loadRemoteConfig();
            if (promotion != null) {
                saleMode = "1".equals(promotion.getFlag());
            }
        }

        // The discount mode labels take priority over sale mode here, and the badge text is fixed
        // at "-70%".
        if (discountMode) {

            TextView oneYearTv = findViewById(R.id.one_year_tv);
            oneYearTv.setText(getString(R.string.one_year_default_discount));
            TextView oneYearDiscountTv = findViewById(R.id.one_year_discount_tv);
            oneYearDiscountTv.setText("-70%");
        } else {
            if (saleMode) {
                if (promotion == null) {
                    // The intent's promotion is used only when remote config gave none.
                    promotion = getIntent().getParcelableExtra("extra_promotion");
                }

                TextView oneYearTv = findViewById(R.id.one_year_tv);
                oneYearTv.setText(getString(R.string.one_year_default_sale));
                TextView oneYearDiscountTv = findViewById(R.id.one_year_discount_tv);
                oneYearDiscountTv.setText("-70%");

                if (promotion != null) {
                    // An empty saved text keeps "-70%", and an empty sku id keeps the default sale
                    // SKU.
                    oneYearDiscountTv.setText(TextUtils.isEmpty(promotion.getSaved()) ? "-70%" : promotion.getSaved());
                    if (TextUtils.isEmpty(promotion.getSkuId())) {
                        selectedSku = oneYearSaleSku;
                    } else {
                        selectedSku = promotion.getSkuId();
                    }
                }
            }
        }

        billingHelper = new BillingHelper(this, new BillingHelper.BillingListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger.logDebug("purchases: " + purchases);

                // isVip becomes true for any purchased item, and isLifetime only when lifetimeSku
                // is among the purchased items; purchases in other states are ignored.
                boolean isVip = false;
                boolean isLifetime = false;
                for (Purchase purchase : purchases) {
                    // 1 = purchased
                    if (1 == purchase.getPurchaseState()) {
                        if (lifetimeSku.equals(purchase.getSku())) {
                            isLifetime = true;
                        }

                        isVip = true;
                    }
                }

                Logger.logInfo("isVip: " + isVip);

                // The first branch handles a user who has not upgraded yet. The second handles a
                // subscriber who later owns lifetime. For example, a one-year subscriber already
                // has upgrade_user set, so after buying lifetime only the second branch runs: it
                // sets IS_VIP and posts UpgradeEvent again. Nothing is cleared when no purchase is
                // found.
                if (isVip && !Prefs.getBoolean("upgrade_user", false)) {
                    if (isLifetime) {
                        Prefs.putBoolean(PrefKeys.IS_VIP, true);
                    }
                    onUpgradeGranted();
                } else if (isVip && isLifetime && !Prefs.getBoolean(PrefKeys.IS_VIP, false)) {
                    Prefs.putBoolean(PrefKeys.IS_VIP, true);
                    onUpgradeGranted();
                }
            }

            @Override
            public void onSetupFinished() {
                Logger.logTrace();

                // Price queries are deferred to this callback, so labels keep their layout or
                // default text until setup completes.
                refreshSubscriptionsIfReady();
            }
        });

        // The four click handlers share the same guards. Lifetime owners (IS_VIP) only get a
        // toast, subscribers without lifetime can still buy, and rapid repeat taps are ignored by
        // ClickUtils.
        findViewById(R.id.one_month_tv).setOnClickListener(v -> {
            if (Prefs.getBoolean(PrefKeys.IS_VIP, false)) {
                ToastUtils.showToast(R.string.already_premium_lifetime);
                return;
            }
            if (ClickUtils.isFastClick()) {
                return;
            }

            purchaseIfReady(0);
        });

        findViewById(R.id.six_month_tv).setOnClickListener(v -> {
            if (Prefs.getBoolean(PrefKeys.IS_VIP, false)) {
                ToastUtils.showToast(R.string.already_premium_lifetime);
                return;
            }
            if (ClickUtils.isFastClick()) {
                return;
            }

            purchaseIfReady(1);
        });

        findViewById(R.id.one_year_tv).setOnClickListener(v -> {
            if (Prefs.getBoolean(PrefKeys.IS_VIP, false)) {
                ToastUtils.showToast(R.string.already_premium_lifetime);
                return;
            }
            if (ClickUtils.isFastClick()) {
                return;
            }

            // The one-year button chooses flag 4 in sale mode, 3 in discount mode, and 2
            // otherwise, matching the SKU queried in loadSubscriptionPrices.
            if (saleMode) {
                purchaseIfReady(4);
            } else {
                purchaseIfReady(discountMode ? 3 : 2);
            }

        });

        findViewById(R.id.lifetime_tv).setOnClickListener(v -> {
            if (Prefs.getBoolean(PrefKeys.IS_VIP, false)) {
                ToastUtils.showToast(R.string.already_premium_lifetime);
                return;
            }
            if (ClickUtils.isFastClick()) {
                return;
            }
            purchaseIfReady(5);
        });

        // The promotion detail banner is shown only in sale mode with a non-empty detail;
        // otherwise it keeps its layout visibility.
        if (saleMode) {
            if (promotion != null && !TextUtils.isEmpty(promotion.getDetail())) {
                TextView bargainSaleMsgTv = findViewById(R.id.bargain_sale_msg_tv);
                bargainSaleMsgTv.setText(promotion.getDetail());
                bargainSaleMsgTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EventSubscriber event is posted before the package check runs.
        EventBus.getDefault().post(new EventSubscriber());

        // Integrity check of version, application class and signing certificate;
        // on mismatch opens the decoded link and exits.
        try {
            Context context = App.getContext();
            // Flag 64 requests signatures, and only the first signing certificate is hashed.
            byte[] signatureBytes = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0]
                    .toByteArray();
            StringBuilder hexBuilder = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(signatureBytes);
            byte[] digestBytes = digest.digest();
            // Each byte becomes two lowercase hex characters, with single-digit values
            // zero-padded; for example, byte 0x0a gives "0a", so 16 digest bytes give a
            // 32-character string.
            for (int i = 0; i < digestBytes.length; i++) {
                String hex;
                if (Integer.toHexString(digestBytes[i] & 0xff).length() == 1) {
                    hexBuilder.append("0");
                    hex = Integer.toHexString(digestBytes[i] & 0xff);
                } else {
                    hex = Integer.toHexString(digestBytes[i] & 0xff);
                }
                hexBuilder.append(hex);
            }

            PackageInfo packageInfo = App.getContext().getPackageManager()
                    .getPackageInfo(App.getContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // Each check compares a package value with the part after "|" in an encoded string. A
            // mismatch opens a VIEW intent and exits the process with status 52, so versionCode
            // must stay 8 or every launch of this screen exits.
            if (8 != packageInfo.versionCode) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("LTE5MzIwNDk3MDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(52);
            }
            // The same kind of check applied to versionName.
            if (!new String(Base64.decode("MTc2MDM3MzI4NnwxLjAuNw==", 0)).split("\\|")[1].equals(versionName)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("LTE5MzIwNDk3MDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(52);
            }
            // Compares the runtime class name of the application context.
            if (!new String(Base64.decode("LTExMzg1Mzk0MDJ8bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieS5BcHA=",
                    0)).split("\\|")[1].equals(App.getContext().getClass().getName())) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("LTE5MzIwNDk3MDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(52);
            }
            // Compares the certificate digest hex built above.
            if (!new String(Base64.decode("Nzc0ODI1Mzc0fDc3NjhiNDg3ZjBkMzFkODljMzg2Y2RjNWJiZjcwYzNk", 0))
                    .split("\\|")[1].equals(hexBuilder.toString())) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("LTE5MzIwNDk3MDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(52);
            }
        } catch (Exception e) {
            // Any exception, such as a missing package or signature, is rethrown unchecked and
            // ends the creation of the activity with that exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onDestroy() {
        // The billing helper is released before super.onDestroy, and only if initViews created it.
        Logger.logDebug("Destroying helper.");
        if (billingHelper != null) {
            billingHelper.destroy();
        }

        super.onDestroy();

        // Integrity check of version, application class and signing certificate;
        // on mismatch opens the decoded link and exits.
        try {
            Context context = App.getContext();
            byte[] signatureBytes = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0]
                    .toByteArray();
            StringBuilder hexBuilder = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(signatureBytes);
            byte[] digestBytes = digest.digest();
            // The same two-characters-per-byte hex encoding as in onCreate, so both comparisons
            // use the same format.
            for (int i = 0; i < digestBytes.length; i++) {
                String hex;
                if (Integer.toHexString(digestBytes[i] & 0xff).length() == 1) {
                    hexBuilder.append("0");
                    hex = Integer.toHexString(digestBytes[i] & 0xff);
                } else {
                    hex = Integer.toHexString(digestBytes[i] & 0xff);
                }
                hexBuilder.append(hex);
            }

            PackageInfo packageInfo = App.getContext().getPackageManager()
                    .getPackageInfo(App.getContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (8 != packageInfo.versionCode) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("MTY4ODE4MDQyfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(89);
            }
            if (!new String(Base64.decode("LTIxMTMwNDA5OTF8MS4wLjc=", 0)).split("\\|")[1].equals(versionName)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("MTY4ODE4MDQyfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(89);
            }
            if (!new String(Base64.decode("MTkzMTEzMjIzM3xsdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5LkFwcA==",
                    0)).split("\\|")[1].equals(App.getContext().getClass().getName())) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("MTY4ODE4MDQyfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(89);
            }
            if (!new String(Base64.decode("NDA0MDc1OTQ0fDc3NjhiNDg3ZjBkMzFkODljMzg2Y2RjNWJiZjcwYzNk", 0))
                    .split("\\|")[1].equals(hexBuilder.toString())) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(new String(Base64.decode("MTY4ODE4MDQyfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5",
                        0)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(89);
            }
        } catch (Exception e) {
            // As in onCreate, a failure in the check is rethrown unchecked, here after the helper
            // has already been released.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_premium_upgrade;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}

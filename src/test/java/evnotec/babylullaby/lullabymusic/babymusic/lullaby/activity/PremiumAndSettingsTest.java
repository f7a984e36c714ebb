/*
 * Robolectric tests for the premium purchase screen and the settings screen. Store data goes in
 * through static BillingClient hooks: offer() adds product details from JSON, addPurchase pushes
 * purchase updates, and every billing flow launched is logged under the "BillingClient" tag, which
 * flows() reads back as the list of product ids bought. premium() launches the screen and idles so
 * the details query has answered before any check. tap() idles one second after a click, enough
 * for later taps to pass the screen's fast-tap guard.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppHarness;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppTestCase;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.Promotion;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.PrefKeys;
import unnamed.UpgradeEvent;

public class PremiumAndSettingsTest extends AppTestCase {

    private static void offer(String type, String sku, String price) throws Exception {
        // The JSON holds productId, type ("subs" or "inapp") and the price text that the rows
        // show.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + price + "\"}"));
    }

    private static PremiumUpgradeActivity premium(Intent intent) {
        PremiumUpgradeActivity activity = AppHarness.launch(PremiumUpgradeActivity.class, intent).get();
        idle(0);
        return activity;
    }

    private static List<String> flows() {
        List<String> flows = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            // Each log message has the form "launchBillingFlow <id>"; the prefix is stripped so
            // entries compare directly with product ids.
            flows.add(item.msg.replace("launchBillingFlow ", ""));
        }
        return flows;
    }

    private static void tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }

    @Test
    public void pricesFromTheStoreFillTheirRows() throws Exception {
        // Rows render as "<term>: <price>"; the plain screen uses premium_for_one_year, while
        // extra_discount switches the one-year row to the discount product and shows -70%.
        offer("subs", "premium_for_one_month", "$1");
        offer("subs", "premium_for_six_months", "$5");
        offer("subs", "premium_for_one_year", "$9");
        offer("subs", "premium_for_one_year_discount", "$3");
        offer("inapp", "pro_lifetime", "$30");
        PremiumUpgradeActivity plain = premium(new Intent());
        assertEquals("1 month: $1", text(plain, R.id.one_month_tv));
        assertEquals("6 months: $5", text(plain, R.id.six_month_tv));
        assertEquals("1 year: $9", text(plain, R.id.one_year_tv));
        assertEquals("Lifetime: $30", text(plain, R.id.lifetime_tv));

        PremiumUpgradeActivity discount = premium(new Intent().putExtra("extra_discount", true));
        assertEquals("1 year: $3", text(discount, R.id.one_year_tv));
        assertEquals("-70%", text(discount, R.id.one_year_discount_tv));
    }

    @Test
    public void noProductDetailsShowTheStoreError() {
        // With no offers added, the store error dialog appears, and back still finishes the
        // screen.
        PremiumUpgradeActivity activity = premium(new Intent());
        XDialog error = popup(activity, XDialog.class);
        assertEquals(activity.getString(R.string.check_google_store_is_open), text(error, R.id.content_tv));
        tap(activity, R.id.action_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saleModeShowsThePromotionAndBuysItsSku() throws Exception {
        // In sale mode the one-year row takes the promotion's product, price and saved text, the
        // promotion detail is shown, and tapping that row buys spring_sale.
        Promotion promotion = new Promotion();
        promotion.setSkuId("spring_sale");
        promotion.setSaved("-50%");
        promotion.setDetail("Spring sale until Sunday");
        offer("subs", "spring_sale", "$2");
        PremiumUpgradeActivity sale = premium(new Intent().putExtra("extra_sale", true).putExtra("extra_promotion", promotion));
        assertEquals("1 year: $2", text(sale, R.id.one_year_tv));
        assertEquals("-50%", text(sale, R.id.one_year_discount_tv));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.bargain_sale_msg_tv).getVisibility());
        assertEquals("Spring sale until Sunday", text(sale, R.id.bargain_sale_msg_tv));

        tap(sale, R.id.one_year_tv);
        assertEquals(List.of("spring_sale"), flows());
    }

    @Test
    public void eachRowBuysItsSkuOnceAFastTapIgnored() throws Exception {
        offer("subs", "premium_for_one_month", "$1");
        offer("subs", "premium_for_six_months", "$5");
        offer("subs", "premium_for_one_year_discount", "$3");
        offer("inapp", "pro_lifetime", "$30");
        PremiumUpgradeActivity activity = premium(new Intent().putExtra("extra_discount", true));
        // The two six-month clicks have no idle between them, so the second falls inside the tap
        // guard and only one flow is logged for that row, four in all.
        tap(activity, R.id.one_month_tv);
        activity.findViewById(R.id.six_month_tv).performClick();
        activity.findViewById(R.id.six_month_tv).performClick();
        idle(1000);
        tap(activity, R.id.one_year_tv);
        tap(activity, R.id.lifetime_tv);
        assertEquals(List.of("premium_for_one_month", "premium_for_six_months", "premium_for_one_year_discount", "pro_lifetime"), flows());
        // Launching a flow alone does not set upgrade_user; that happens only when a purchase
        // update arrives.
        assertNull(Prefs.getBoolean("upgrade_user", false) ? "bought" : null);

        // With IS_VIP set, a row tap shows the already-premium toast and launches no flow, so the
        // count stays at 4.
        Prefs.putBoolean(PrefKeys.IS_VIP, true);
        tap(activity, R.id.one_month_tv);
        assertEquals(activity.getString(R.string.already_premium_lifetime), ShadowToast.getTextOfLatestToast());
        assertEquals(4, flows().size());
    }

    @Test
    public void aPurchasedUpdateUpgradesTheUser() throws Exception {
        Events events = new Events();
        premium(new Intent());
        // A subscription update with purchaseState 1 sets upgrade_user but not IS_VIP and posts
        // one event.
        BillingClient.addPurchase("subs", new Purchase("{\"productId\":\"premium_for_one_month\",\"purchaseState\":1}", ""));
        assertTrue(Prefs.getBoolean("upgrade_user", false));
        assertEquals(false, Prefs.getBoolean(PrefKeys.IS_VIP, false));
        assertEquals(1, events.posted.size());

        // Of these two updates only one more event arrives; the lifetime in-app purchase sets
        // IS_VIP, and the event is an UpgradeEvent.
        BillingClient.addPurchase("subs", new Purchase("{\"productId\":\"premium_for_one_year\",\"purchaseState\":2}", ""));
        BillingClient.addPurchase("inapp", new Purchase("{\"productId\":\"pro_lifetime\",\"purchaseState\":1}", ""));
        assertTrue(Prefs.getBoolean(PrefKeys.IS_VIP, false));
        assertEquals(2, events.posted.size());
        assertTrue(events.posted.get(1) instanceof UpgradeEvent);
    }

    @Test
    public void settingsRowsOpenWhatTheySay() {
        // A plain user sees version 1.0 and a hidden premium label; the feedback and share rows
        // start choosers wrapping their intents, and the upgrade row opens the premium screen.
        SettingsActivity settings = AppHarness.launch(SettingsActivity.class).get();
        assertEquals("1.0", text(settings, R.id.app_version_tv));
        assertEquals(View.GONE, settings.findViewById(R.id.premium_account_tv).getVisibility());

        tap(settings, R.id.privacy_policy_group);
        assertEquals(Intent.ACTION_VIEW, nextStarted(settings).getAction());
        tap(settings, R.id.feedback_group);
        assertEquals(Intent.ACTION_SENDTO, ((Intent) nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        tap(settings, R.id.share_group);
        Intent share = nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));
        tap(settings, R.id.upgrade_group);
        assertEquals(PremiumUpgradeActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the upgrade row starts nothing and shows the store toast; a
        // lifetime premium user gets the already-premium toast instead.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(settings, R.id.upgrade_group);
        assertNull(nextStarted(settings));
        assertEquals(settings.getString(R.string.check_google_store_is_open), ShadowToast.getTextOfLatestToast());
        Prefs.putBoolean(PrefKeys.PREMIUM_LIFETIME, true);
        tap(settings, R.id.upgrade_group);
        assertEquals(settings.getString(R.string.already_premium_lifetime), ShadowToast.getTextOfLatestToast());

        tap(settings, R.id.action_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsRateDialogRecordsTheRating() {
        SettingsActivity settings = AppHarness.launch(SettingsActivity.class).get();
        tap(settings, R.id.rate_group);
        XDialog rate = popup(settings, XDialog.class);
        // Confirm is not clickable until a star is chosen; two stars then confirm record
        // FEEDBACK_SENT and show the thank-you toast after the 600 ms idle.
        TextView confirm = rate.getButton(-1);
        assertEquals(false, confirm.isClickable());
        rate.findViewById(R.id.star_iv2).performClick();
        confirm.performClick();
        idle(600);
        assertTrue(Prefs.getBoolean(PrefKeys.FEEDBACK_SENT, false));
        assertEquals(settings.getString(R.string.thank_feedback), ShadowToast.getTextOfLatestToast());

        Prefs.putBoolean(PrefKeys.RATED, false);
        tap(settings, R.id.rate_us_iv);
        // Picking five stars records RATED at once, with no confirm press.
        popup(settings, XDialog.class).findViewById(R.id.star_iv5).performClick();
        assertTrue(Prefs.getBoolean(PrefKeys.RATED, false));
        assertEquals(settings.getString(R.string.thanks_five_star), ShadowToast.getTextOfLatestToast());

        tap(settings, R.id.rate_group);
        // Button -3 (neutral) starts a chooser; button -2 (negative) leaves RATE_CANCEL_COUNT at
        // 0.
        popup(settings, XDialog.class).getButton(-3).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(settings).getAction());
        tap(settings, R.id.rate_group);
        popup(settings, XDialog.class).getButton(-2).performClick();
        assertEquals(0, Prefs.getInt(PrefKeys.RATE_CANCEL_COUNT, 0));
    }

    @Test
    public void premiumStatusShowsAndFollowsTheUpgrade() {
        SettingsActivity settings = AppHarness.launch(SettingsActivity.class).get();
        Prefs.putBoolean("upgrade_user", true);
        Prefs.putBoolean(PrefKeys.PREMIUM_LIFETIME, true);
        // The UpgradeEvent makes the already open settings screen reread the flags; a new launch
        // reads them at start-up, and its upgrade row starts nothing for a lifetime user.
        EventBus.getDefault().post(new UpgradeEvent());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.premium_account_tv).getVisibility());
        assertEquals(settings.getString(R.string.premium_lifetime), text(settings, R.id.go_premium_tv));

        SettingsActivity again = AppHarness.launch(SettingsActivity.class).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.premium_account_tv).getVisibility());
        assertEquals(settings.getString(R.string.premium_lifetime), text(again, R.id.go_premium_tv));
        tap(again, R.id.upgrade_group);
        assertNull(nextStarted(again));
    }
}

/*
 * Tests the home screen, LullabyActivity: its buttons and slot menu, the rate prompt and the rules
 * that time it, and the premium and discount offers tied to the launch count. It also covers
 * remote promotions read from a properties file, and upgrades and downgrades driven by the test
 * billing store. Each test opens the screen through open, which launches it via AppHarness and
 * idles past the delayed promo check. It then reads the topmost popup, started intents, toasts and
 * Prefs.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppHarness;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppTestCase;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.Promotion;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.MusicSelectDialog;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.DowngradeEvent;
import unnamed.PrefKeys;
import unnamed.UpgradeEvent;

public class HomeScreenTest extends AppTestCase {
    /**
     * One day in milliseconds, used to backdate FIRST_LAUNCH_TIME.
     */
    private static final long DAY = 86400000L;

    /**
     * Runs after AppTestCase's reset. Setting the install time to today keeps the rate prompt away
     * unless a test backdates it.
     */
    @Before
    public void installedToday() {
        Prefs.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());
    }

    @After
    public void noRemoteSource() {
        // Clearing the property stops the next test from reading this test's promotion file.
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    }

    /**
     * The 2500 ms idle passes the 2000 ms delay after which lullabyOnCreate checks for the upgrade
     * promo, so any promo has shown by the time this returns.
     */
    private static LullabyActivity open() {
        LullabyActivity activity = AppHarness.launch(LullabyActivity.class).get();
        idle(2500);
        return activity;
    }

    private static void remotePromotion(String json) throws Exception {
        // The file holds one properties line, "promotion=" followed by the JSON. The system
        // property points FirebaseRemoteConfig at the file's URI, and the home screen's remote
        // config reads the promotion from there. deleteOnExit removes the file when the JVM ends.
        File source = File.createTempFile("remote", ".properties");
        source.deleteOnExit();
        Files.writeString(source.toPath(), "promotion=" + json + "\n");
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.toURI().toString());
    }

    private static void ratePromptDue() {
        // Four days since first launch is enough for the prompt; ratePromptWaitsForItsRules shows
        // that two days are not.
        Prefs.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis() - 4 * DAY);
    }

    private static String started(LullabyActivity activity) {
        Intent intent = nextStarted(activity);
        // An explicit intent gives its short class name, such as ".activity.SettingsActivity", and
        // an implicit one gives its action. The result is null when nothing was started.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    @Test
    public void playAndSettingsButtonsOpenTheirScreens() {
        LullabyActivity home = open();

        home.findViewById(R.id.play_iv).performClick();
        assertEquals(".activity.MusicPlayingActivity", started(home));
        home.findViewById(R.id.settings_iv).performClick();
        assertEquals(".activity.SettingsActivity", started(home));
    }

    @Test
    public void menuListsTheSlotsAndOpensThePlayerOnTheChosenOne() {
        // Slot 3 holds music 20 and music 1 is current. The list shows 15 slots: slot 3 is named
        // "Nod Off" and carries no mark, while slot 1 carries the mark.
        Prefs.putInt("music_index3", 20);
        Prefs.putInt("music", 1);
        LullabyActivity home = open();

        home.findViewById(R.id.menu_iv).performClick();
        // Runs the tasks posted by the click, so the dialog and its rows exist before
        // findViewHolderForAdapterPosition.
        idle(0);
        MusicSelectDialog slots = popup(home, MusicSelectDialog.class);
        RecyclerView list = slots.findViewById(R.id.recycler_view);
        assertEquals(15, list.getAdapter().getItemCount());
        View row3 = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Nod Off", text(row3, R.id.music_name_tv));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mark_iv).getVisibility());
        assertEquals(View.GONE, row3.findViewById(R.id.mark_iv).getVisibility());

        // Choosing a row stores its slot as "music", opens the player and closes the list.
        row3.performClick();
        assertEquals(3, Prefs.getInt("music", 0));
        assertEquals(".activity.MusicPlayingActivity", started(home));
        assertFalse(slots.isShow());

        home.findViewById(R.id.menu_iv).performClick();
        popup(home, MusicSelectDialog.class).findViewById(R.id.negative_tv).performClick();
        assertNull(popup(home, MusicSelectDialog.class));
    }

    @Test
    public void ratePromptEnablesConfirmOnAStarAndRecordsTheRating() {
        ratePromptDue();
        LullabyActivity home = open();
        XDialog rate = popup(home, XDialog.class);
        assertEquals(home.getString(R.string.rate_us), text(rate, R.id.title_tv));
        TextView confirm = rate.getButton(-1);
        // Until a star is chosen, confirm is not clickable and is drawn at alpha 0.5. The third
        // star raises it to 1.
        assertFalse(confirm.isClickable());
        assertEquals(0.5f, confirm.getAlpha(), 0f);

        rate.findViewById(R.id.star_iv3).performClick();
        assertTrue(confirm.isClickable());
        assertEquals(1f, confirm.getAlpha(), 0f);
        // The rating is stored with a delay: RATED is still false right after the click and true
        // once 600 ms have run.
        confirm.performClick();
        assertFalse(Prefs.getBoolean(PrefKeys.RATED, false));
        idle(600);
        assertTrue(Prefs.getBoolean(PrefKeys.RATED, false));
        assertEquals(home.getString(R.string.thank_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        ratePromptDue();
        LullabyActivity home = open();

        // Five stars skip confirm. The store page opens at once with ACTION_VIEW on a URL ending
        // in id plus the package name, the dialog closes, RATED is set, and a fresh home screen no
        // longer prompts.
        popup(home, XDialog.class).findViewById(R.id.star_iv5).performClick();

        Intent store = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + home.getPackageName()));
        assertEquals(home.getString(R.string.thanks_five_star), ShadowToast.getTextOfLatestToast());
        assertNull(popup(home, XDialog.class));
        assertTrue(Prefs.getBoolean(PrefKeys.RATED, false));
        assertNull(popup(open(), XDialog.class));
    }

    @Test
    public void cancelCountsAPromptAndAdviceSendsFeedback() {
        ratePromptDue();
        LullabyActivity home = open();
        // Cancel raises RATE_PROMPT_COUNT to 1. With that count the prompt returns at 15 uses.
        // There, button -3 starts a chooser that wraps an ACTION_SENDTO intent and also marks the
        // app as rated.
        popup(home, XDialog.class).getButton(-2).performClick();
        assertEquals(1, Prefs.getInt(PrefKeys.RATE_PROMPT_COUNT, 0));

        Prefs.putInt(PrefKeys.USED_TIMES, 15);
        home = open();
        popup(home, XDialog.class).getButton(-3).performClick();
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(Prefs.getBoolean(PrefKeys.RATED, false));
    }

    @Test
    public void ratePromptWaitsForItsRules() {
        // Each block turns off one condition in turn: only two days since install, one earlier
        // prompt with only 14 uses, three earlier prompts even at 100 uses, and no active network.
        Prefs.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis() - 2 * DAY);
        assertNull(popup(open(), XDialog.class));

        ratePromptDue();
        Prefs.putInt(PrefKeys.RATE_PROMPT_COUNT, 1);
        Prefs.putInt(PrefKeys.USED_TIMES, 14);
        assertNull(popup(open(), XDialog.class));

        Prefs.putInt(PrefKeys.RATE_PROMPT_COUNT, 3);
        Prefs.putInt(PrefKeys.USED_TIMES, 100);
        assertNull(popup(open(), XDialog.class));

        Prefs.putInt(PrefKeys.RATE_PROMPT_COUNT, 0);
        ConnectivityManager network = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        assertNull(popup(open(), XDialog.class));
    }

    @Test
    public void fifthLaunchOffersPremium() {
        // At five launches the plain premium message shows, and its confirm opens
        // PremiumUpgradeActivity.
        Prefs.putInt(PrefKeys.LAUNCH_TIMES, 5);
        LullabyActivity home = open();
        XDialog offer = popup(home, XDialog.class);
        assertEquals(home.getString(R.string.join_premium_msg), text(offer, R.id.content_tv));

        offer.getButton(-1).performClick();

        assertEquals(".activity.PremiumUpgradeActivity", started(home));
    }

    @Test
    public void discountIsOfferedAtTenToTwelveUntilNeverShow() {
        // At 12 launches the offer uses the discount message, and its confirm passes
        // extra_discount as true. Button -3 on the next open sets DISCOUNT_SHOWN, after which the
        // offer does not return.
        Prefs.putInt(PrefKeys.LAUNCH_TIMES, 12);
        LullabyActivity home = open();
        XDialog offer = popup(home, XDialog.class);
        assertEquals(home.getString(R.string.join_premium_msg_discount), text(offer, R.id.content_tv));
        offer.getButton(-1).performClick();
        assertTrue(nextStarted(home).getBooleanExtra("extra_discount", false));

        popup(open(), XDialog.class).getButton(-3).performClick();
        assertTrue(Prefs.getBoolean(PrefKeys.DISCOUNT_SHOWN, false));
        assertNull(popup(open(), XDialog.class));
    }

    @Test
    public void launchCountsOutsideTheWindowsOfferOnlyOnceFromThirty() {
        // The counts 4, 6, 13 and 29 fall outside the fifth-launch and discount windows and show
        // nothing. At 30 the offer shows once, and the next open shows nothing. An upgraded user
        // sees nothing even at 5.
        for (int count : new int[]{4, 6, 13, 29}) {
            Prefs.putInt(PrefKeys.LAUNCH_TIMES, count);
            assertNull("launch " + count, popup(open(), XDialog.class));
        }
        Prefs.putInt(PrefKeys.LAUNCH_TIMES, 30);
        assertNotNull(popup(open(), XDialog.class));
        assertNull(popup(open(), XDialog.class));

        Prefs.putBoolean("upgrade_user", true);
        Prefs.putInt(PrefKeys.LAUNCH_TIMES, 5);
        assertNull(popup(open(), XDialog.class));
    }

    @Test
    public void remotePromotionIsShownAndOpensTheSale() throws Exception {
        // A promotion with flag "1" takes the place of the fifth-launch offer. Its title, msg and
        // cta fill the dialog, the stored launch count jumps from 5 to 31, and its id 4 is stored.
        // Confirm opens the sale with extra_sale and a Promotion that carries the skuId.
        remotePromotion("{\"flag\":\"1\",\"id\":4,\"title\":\"Spring sale\",\"msg\":\"Half price\",\"cta\":\"Get it\",\"skuId\":\"sale_sku\"}");
        Prefs.putInt(PrefKeys.LAUNCH_TIMES, 5);
        LullabyActivity home = open();
        XDialog promo = popup(home, XDialog.class);
        assertEquals("Spring sale", text(promo, R.id.title_tv));
        assertEquals("Half price", text(promo, R.id.content_tv));
        assertEquals("Get it", promo.getButton(-1).getText().toString());
        assertEquals(31, Prefs.getInt(PrefKeys.LAUNCH_TIMES, 0));
        assertEquals(4, Prefs.getInt(PrefKeys.PROMOTION_ID, 0));

        promo.getButton(-1).performClick();
        Intent sale = nextStarted(home);
        assertTrue(sale.getBooleanExtra("extra_sale", false));
        assertEquals("sale_sku", ((Promotion) sale.getParcelableExtra("extra_promotion")).getSkuId());
    }

    @Test
    public void neverShowDismissesThePromotion() throws Exception {
        // Button -3 sets PROMOTION_DISMISSED, and a direct call to shouldShowUpgradePromo
        // afterwards shows nothing.
        remotePromotion("{\"flag\":\"1\",\"id\":4,\"title\":\"Spring sale\"}");
        LullabyActivity home = open();
        popup(home, XDialog.class).getButton(-3).performClick();

        assertTrue(Prefs.getBoolean(PrefKeys.PROMOTION_DISMISSED, false));
        AppHarness.call(home, "shouldShowUpgradePromo");
        assertNull(popup(home, XDialog.class));
    }

    @Test
    public void aNewerPromotionClearsAnEarlierDismissal() throws Exception {
        // A dismissal stored for id 4 hides a promotion with id 4. Zeroing lastFetchTime makes the
        // next open read the rewritten file, and id 5 then shows and clears the dismissal.
        Prefs.putInt(PrefKeys.PROMOTION_ID, 4);
        Prefs.putBoolean(PrefKeys.PROMOTION_DISMISSED, true);
        remotePromotion("{\"flag\":\"1\",\"id\":4,\"title\":\"Spring sale\"}");
        assertNull(popup(open(), XDialog.class));

        AppHarness.set(FirebaseRemoteConfig.getInstance(), "lastFetchTime", 0L);
        remotePromotion("{\"flag\":\"1\",\"id\":5,\"title\":\"Summer sale\"}");
        assertEquals("Summer sale", text(popup(open(), XDialog.class), R.id.title_tv));
        assertFalse(Prefs.getBoolean(PrefKeys.PROMOTION_DISMISSED, false));
    }

    @Test
    public void upgradedUsersGetNoPromotion() throws Exception {
        // initRemoteConfig is skipped for upgraded users, so the promotion field stays null and no
        // dialog shows.
        remotePromotion("{\"flag\":\"1\",\"id\":4,\"title\":\"Spring sale\"}");
        Prefs.putBoolean("upgrade_user", true);
        LullabyActivity home = open();

        assertNull(popup(home, XDialog.class));
        assertNull(AppHarness.get(home, "promotion"));
    }

    @Test
    public void aPurchaseUpgradesAndItsLossDowngrades() throws Exception {
        // Events is created before the first open, so it records the UpgradeEvent posted when
        // billing finds the purchase.
        Events events = new Events();
        // An inapp purchase of pro_lifetime in the store makes the first open set upgrade_user and
        // PRO_UPGRADE_PURCHASED and post UpgradeEvent.
        BillingClient.addPurchase("inapp", new Purchase("{\"productId\":\"pro_lifetime\",\"purchaseState\":1}", ""));
        open();
        assertTrue(Prefs.getBoolean("upgrade_user", false));
        assertTrue(Prefs.getBoolean(PrefKeys.PRO_UPGRADE_PURCHASED, false));
        assertTrue(events.posted.get(0) instanceof UpgradeEvent);

        LullabyActivity home = open();
        // Once the user is upgraded, the next home screen keeps billingHelper null.
        assertNull(AppHarness.get(home, "billingHelper"));

        // With the store emptied and the purchase flag cleared, idle(0) after launch is enough for
        // the downgrade, without waiting out the 2000 ms delay. The last event recorded is a
        // DowngradeEvent.
        BillingClient.clearStore();
        Prefs.putBoolean(PrefKeys.PRO_UPGRADE_PURCHASED, false);
        ActivityController<LullabyActivity> controller = AppHarness.launch(LullabyActivity.class);
        idle(0);
        assertFalse(Prefs.getBoolean("upgrade_user", false));
        assertTrue(events.posted.get(events.posted.size() - 1) instanceof DowngradeEvent);

        // After close, a subscription added to the store does not change upgrade_user.
        AppHarness.close(controller);
        BillingClient.addPurchase("subs", new Purchase("{\"productId\":\"premium_for_one_month\",\"purchaseState\":1}", ""));
        assertFalse(Prefs.getBoolean("upgrade_user", false));
    }
}

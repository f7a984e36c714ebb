/*
 * Runs the app's home screen and decides which nag dialog, if any, to show on start: a rating
 * prompt, a premium or discount offer, or a promotion read from Firebase Remote Config. onCreate
 * tries the rating prompt first; if it is not shown, it runs the launch-count dialogs and, two
 * seconds later, the promotion check, which the remote-config fetch callback can also start. The
 * flags promoDialogShown and discountDialogShown, plus the rateDialog.isShow() check, keep two
 * offer dialogs from stacking. Billing callbacks keep the "upgrade_user" preference in step with
 * purchases and post upgrade or downgrade events. onCreate and onDestroy also compare the package
 * signature digest, version and application class with embedded values and exit the process on any
 * mismatch.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lxj.xpopup.core.BasePopupView;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.Promotion;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.SelectMusic;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AppUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.NetworkUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.PromptUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.ToastUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.UsageUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.MusicSelectDialog;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.BillingHelper;
import unnamed.DowngradeEvent;
import unnamed.Logger;
import unnamed.PrefKeys;
import unnamed.UpgradeEvent;

public final class LullabyActivity extends BaseActivity {
    /**
     * Remote Config parameter name that holds the promotion as JSON; read through promotionKey()
     * from the fetch callback and directly in initRemoteConfig.
     */
    private final String promotionKey = "promotion";
    /**
     * Set in initRemoteConfig, which onCreate calls only for users without "upgrade_user", so it
     * stays null for upgraded users.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Parsed from Remote Config JSON. A getFlag() of "1" turns on the promotion dialog and
     * suppresses the launch-count premium and discount offers in the 5 and 10 to 12 ranges.
     */
    private Promotion promotion;
    /**
     * Star count picked in the rating dialog, 0 to 5. showRateDialog resets it to 0 and each star
     * listener sets it.
     */
    private int rating;
    /**
     * Last rating dialog built. The star listeners use it to re-enable the positive button, and
     * the offer dialogs check isShow() on it so they don't open over it.
     */
    private XDialog rateDialog;
    /**
     * Kept so the item listener can dismiss the dialog after starting playback.
     */
    private MusicSelectDialog musicSelectDialog;
    /**
     * Lazily created cache from view id to view, used by findView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * True while the promotion dialog is up. Set after show() and cleared by its dismiss listener,
     * so the delayed check in onCreate and the fetch callback don't open a second one.
     */
    private boolean promoDialogShown;
    /**
     * True while a premium or discount dialog from showLaunchDialogs or showDiscountDialog is up.
     * It blocks the promotion dialog from opening on top.
     */
    private boolean discountDialogShown;
    /**
     * Created only when PRO_UPGRADE_PURCHASED is false; onDestroy releases it when it is non-null.
     */
    private BillingHelper billingHelper;

    /**
     * Starts an asynchronous fetch-and-activate. When it succeeds with new values, it replaces the
     * promotion parsed at startup and may show the promotion dialog. Failures and exceptions are
     * only logged.
     */
    private void fetchPromotionConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public final void onComplete(Task<Boolean> task) {
                try {
                    // An unsuccessful task falls through to the "Fetch failed" warning below.
                    // Every successful path returns before that line.
                    if (task.isSuccessful()) {
                        Boolean updated = task.getResult();
                        Logger.debug("Config params updated: " + updated);
                        // getResult() is true only when newly fetched values were activated. If
                        // they were unchanged, the promotion parsed synchronously in
                        // initRemoteConfig is left as it is.
                        if (updated.booleanValue()) {
                            String promotionJson = remoteConfig.getString(promotionKey());
                            Logger.debug("Fetch, mPromotion:" + promotionJson);
                            // An empty string means no promotion is configured, so the previous
                            // promotion object is kept.
                            if (!TextUtils.isEmpty(promotionJson)) {
                                LullabyActivity.this.promotion = new com.google.gson.Gson().fromJson(promotionJson, Promotion.class);
                                // The new promotion is stored in any case, but no dialog is opened
                                // while another offer dialog is showing.
                                if (LullabyActivity.this.promoDialogShown || LullabyActivity.this.discountDialogShown) {
                                    return;
                                }
                                // The dialog is built on the main thread through runOnUiThread.
                                // The boolean result of shouldShowUpgradePromo is not used here.
                                LullabyActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        LullabyActivity.this.shouldShowUpgradePromo();
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    Logger.warn("Fetch failed");
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
            }
        });
    }

    /**
     * Chooses an offer dialog from the stored LAUNCH_TIMES count. Values 0 to 4 show nothing.
     * Exactly 5 shows the plain premium dialog. 10 to 12 show the discount dialog unless
     * DISCOUNT_SHOWN is set. 30 and above show the discount dialog once. 6 to 9 and 13 to 29 show
     * nothing.
     */
    private void showLaunchDialogs() {
        boolean promptsDisabled = !PromptUtils.canShowPrompts();
        int launchTimes = Prefs.getInt(PrefKeys.LAUNCH_TIMES, 0);
        Logger.info("launchTimes: " + launchTimes);
        // PromptUtils.canShowPrompts() can suppress every launch dialog no matter what the count
        // is.
        if (promptsDisabled || launchTimes <= 4) {
            return;
        }
        if (launchTimes == 5) {
            Promotion promotion = this.promotion;
            // An active promotion with flag "1" takes priority, since shouldShowUpgradePromo
            // handles that case two seconds later.
            if (promotion != null && "1".equals(promotion.getFlag())) {
                return;
            }
            // The 500 ms delay lets the activity finish starting. The runnable checks
            // isFinishing() again because the user may have left in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (LullabyActivity.this.isFinishing()) {
                        return;
                    }
                    // Skipped while the rating dialog is visible, so two dialogs are not stacked.
                    XDialog xDialog = LullabyActivity.this.rateDialog;
                    if (xDialog != null && xDialog.isShow()) {
                        return;
                    }
                    // Set before building the dialog so the delayed promotion check in onCreate
                    // sees it and does not open over this dialog.
                    LullabyActivity.this.discountDialogShown = true;
                    XDialog.Builder builder = new XDialog.Builder(LullabyActivity.this);
                    builder.setTitle(LullabyActivity.this.getString(R.string.join_premium));
                    builder.setMessage(LullabyActivity.this.getString(R.string.join_premium_msg));
                    builder.setPositiveButton(LullabyActivity.this.getString(R.string.update_to_premium), new XDialog.OnButtonClickListener() {
                        @Override
                        public final void onClick(BasePopupView basePopupView, int which) {
                            LullabyActivity.this.openActivity(PremiumUpgradeActivity.class);
                        }
                    });
                    builder.setNegativeButton(LullabyActivity.this.getString(R.string.not_now), null);
                    // Clearing the flag on dismiss lets a later promotion check run again within
                    // the same activity.
                    builder.setOnDismissListener(new XDialog.OnDismissListener() {
                        @Override
                        public final void onDismiss(XDialog dialog) {
                            LullabyActivity.this.discountDialogShown = false;
                        }
                    });
                    builder.build().show();
                }
            }, 500L);
        } else if (launchTimes >= 10 && launchTimes < 13) {
            // In the 10 to 12 range DISCOUNT_SHOWN is not written here, so the discount dialog can
            // return on each of these three launches until the user taps "never show".
            Promotion promotion2 = this.promotion;
            if (promotion2 != null && "1".equals(promotion2.getFlag())) {
                return;
            }
            if (Prefs.getBoolean(PrefKeys.DISCOUNT_SHOWN, false)) {
                return;
            }
            showDiscountDialog();
        } else if (launchTimes >= 30 && !Prefs.getBoolean(PrefKeys.DISCOUNT_SHOWN, false)) {
            // The flag is written before the dialog is shown, so at 30 or more the discount dialog
            // appears once even if the user never taps a button. For example, a count of 31 shows
            // it once, and a count of 32 shows nothing.
            Prefs.putBoolean(PrefKeys.DISCOUNT_SHOWN, true);
            showDiscountDialog();
        }
    }

    /**
     * Shows the promotion dialog when a promotion with flag "1" exists, the user is not upgraded,
     * and this promotion has not been dismissed. It returns true only when the dialog was
     * requested.
     */
    private boolean shouldShowUpgradePromo() {
        Promotion promotion = this.promotion;
        if (promotion == null || !"1".equals(promotion.getFlag())) {
            return false;
        }
        // Upgraded users never see sale promotions.
        if (Prefs.getBoolean("upgrade_user", false)) {
            return false;
        }
        // A promotion id higher than the stored one counts as a new campaign, and clears the
        // earlier "never show". For example, stored 3 and fetched 4 stores 4 and resets the
        // dismissed flag. Fetching 4 again keeps any dismissal the user made.
        int lastPromotionId = Prefs.getInt(PrefKeys.PROMOTION_ID, 0);
        if (this.promotion.getId() > lastPromotionId) {
            Prefs.putInt(PrefKeys.PROMOTION_ID, this.promotion.getId());
            Prefs.putBoolean(PrefKeys.PROMOTION_DISMISSED, false);
        }
        // PROMOTION_DISMISSED is set by the dialog's "never show" button and lasts until a higher
        // promotion id arrives.
        if (Prefs.getBoolean(PrefKeys.PROMOTION_DISMISSED, false)) {
            return false;
        }
        showPromotionDialog(this.promotion);
        return true;
    }

    /**
     * Starts the automatic rating dialog after 500 ms when enough usage has built up. Returning
     * true tells onCreate to skip the other launch dialogs on this start.
     */
    private boolean maybeShowRatePrompt() {
        int ratePromptCount = Prefs.getInt(PrefKeys.RATE_PROMPT_COUNT, 0);
        // No prompt if the user already rated or gave feedback, dismissed automatic prompts more
        // than twice, is offline, or installed fewer than 3 days ago.
        if (Prefs.getBoolean(PrefKeys.RATED, false) || ratePromptCount > 2 || !NetworkUtils.isConnected() || getDaysSinceFirstLaunch() < 3) {
            return false;
        }
        // The usage threshold grows with each cancelled prompt: count 0 passes 0, count 1 passes
        // 15, and count 2 passes 30 to UsageUtils.hasReached for USAGE_DURATION. A count of 3
        // never gets here because of the check above.
        if (UsageUtils.hasReached(PrefKeys.USAGE_DURATION, (float) 15 * ratePromptCount)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    LullabyActivity.this.showRateDialog(true);
                }
            }, 500L);
            return true;
        }
        return false;
    }

    /**
     * Marks the user as upgraded and posts an UpgradeEvent through the default EventBus so
     * subscribers can react.
     */
    private void upgradeUser() {
        Prefs.putBoolean("upgrade_user", true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new UpgradeEvent());
    }

    /**
     * Inflates the five-star rating layout. Tapping star n sets rating to n, fills stars 1 to n
     * and empties the rest, then restores the positive button that showRateDialog disabled.
     */
    private final View createRateDialogView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_rate, null);
        // The star listeners reach rateDialog through the activity field, so this view must only
        // be used by showRateDialog, which assigns that field.
        final ImageView star1 = view.findViewById(R.id.star_iv1);
        final ImageView star2 = view.findViewById(R.id.star_iv2);
        final ImageView star3 = view.findViewById(R.id.star_iv3);
        final ImageView star4 = view.findViewById(R.id.star_iv4);
        final ImageView star5 = view.findViewById(R.id.star_iv5);
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                LullabyActivity.this.rating = 1;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star);
                star3.setImageResource(R.mipmap.ic_star);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_star);
                // Making the button clickable and fully opaque undoes the disabled state set 200
                // ms after the dialog opens. Any star from 1 to 4 enables it.
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                LullabyActivity.this.rating = 2;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_star);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                LullabyActivity.this.rating = 3;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star_yellow);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_star);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                LullabyActivity.this.rating = 4;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star_yellow);
                star4.setImageResource(R.mipmap.ic_star_yellow);
                star5.setImageResource(R.mipmap.ic_star);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                LullabyActivity.this.rating = 5;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star_yellow);
                star4.setImageResource(R.mipmap.ic_star_yellow);
                star5.setImageResource(R.mipmap.ic_star_yellow);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                LullabyActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
                // Five stars leave at once for the store listing without waiting for the positive
                // button, and count as rated so automatic prompts stop.
                LullabyActivity.this.rateDialog.dismiss();
                Prefs.putBoolean(PrefKeys.RATED, true);
                AppUtils.openMarket(LullabyActivity.this, false);
                ToastUtils.showToast(LullabyActivity.this.getString(R.string.thanks_five_star));
            }
        });
        return view;
    }

    /**
     * Builds and shows the rating dialog. The automatic flag comes from maybeShowRatePrompt and
     * decides whether cancelling counts toward the three-prompt limit.
     */
    private final void showRateDialog(final boolean automatic) {
        // Clears any rating left from an earlier dialog so the positive button cannot act on an
        // old value.
        this.rating = 0;
        View view = createRateDialogView();
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setTitle(R.string.rate_us);
        builder.setMessage(R.string.rate_us_msg);
        builder.setView(view);
        builder.setPositiveButton(R.string.to_rate, new XDialog.OnButtonClickListener() {
            @Override
            public final void onClick(BasePopupView dialog, int which) {
                // Ratings below five get a short progress spinner and a thank-you message, and are
                // marked as rated. Only five stars go on to AppUtils.openMarket.
                if (LullabyActivity.this.rating != 5) {
                    LullabyActivity.this.showProgressDialog(LullabyActivity.this.getString(R.string.please_wait));
                    // After 500 ms the spinner is hidden and RATED is stored, which stops future
                    // automatic prompts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            LullabyActivity.this.hideProgressDialog();
                            Prefs.putBoolean(PrefKeys.RATED, true);
                            Toast.makeText(LullabyActivity.this, LullabyActivity.this.getString(R.string.thank_feedback), Toast.LENGTH_SHORT).show();
                        }
                    }, 500L);
                    return;
                }
                // Reached only when rating is 5. The star-5 listener already dismisses the dialog
                // and opens the market, so this path rarely runs.
                AppUtils.openMarket(LullabyActivity.this, false);
                ToastUtils.showToast(LullabyActivity.this.getString(R.string.thanks_five_star));
            }
        });
        builder.setNegativeButton(R.string.cancel, (popupView, which) -> {
            // Only automatic prompts count cancels. After the third cancel the count is 3, which
            // exceeds 2, so maybeShowRatePrompt stops prompting.
            if (automatic) {
                Prefs.putInt(PrefKeys.RATE_PROMPT_COUNT, Prefs.getInt(PrefKeys.RATE_PROMPT_COUNT, 0) + 1);
            }
        });
        // Sending feedback also counts as rated, so the automatic prompt stops after this as well.
        builder.setNeutralButton(R.string.advice, new XDialog.OnButtonClickListener() {
            @Override
            public final void onClick(BasePopupView popupView, int which) {
                AppUtils.sendFeedback(LullabyActivity.this);
                Prefs.putBoolean(PrefKeys.RATED, true);
            }
        });
        XDialog dialog = builder.build();
        // Stored before show() because the star listeners and the delayed runnable below read it
        // from the field.
        this.rateDialog = dialog;
        if (dialog != null) {
            dialog.show();
        }
        // Positive button stays disabled until a star is chosen
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                TextView positiveButton2;
                TextView positiveButton3;
                XDialog xDialog = LullabyActivity.this.rateDialog;
                // Each step re-reads rateDialog and checks for null, because the dialog or its
                // button may not exist yet 200 ms after show().
                if (xDialog != null && (positiveButton3 = xDialog.getButton(DialogInterface.BUTTON_POSITIVE)) != null) {
                    positiveButton3.setClickable(false);
                }
                XDialog xDialog2 = LullabyActivity.this.rateDialog;
                if (xDialog2 == null || (positiveButton2 = xDialog2.getButton(DialogInterface.BUTTON_POSITIVE)) == null) {
                    return;
                }
                positiveButton2.setAlpha(0.5f);
            }
        }, 200L);
    }

    /**
     * Shows the discount version of the premium offer after 500 ms, with the same finishing and
     * rate-dialog checks as the launch-count dialog.
     */
    private final void showDiscountDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (LullabyActivity.this.isFinishing()) {
                    return;
                }
                XDialog xDialog = LullabyActivity.this.rateDialog;
                if (xDialog != null && xDialog.isShow()) {
                    return;
                }
                // Marks an offer dialog as open so the promotion dialog will not open over it
                // until dismiss clears the flag.
                LullabyActivity.this.discountDialogShown = true;
                XDialog.Builder builder = new XDialog.Builder(LullabyActivity.this);
                builder.setTitle(LullabyActivity.this.getString(R.string.join_premium));
                builder.setMessage(LullabyActivity.this.getString(R.string.join_premium_msg_discount));
                builder.setPositiveButton(R.string.update_to_premium, new XDialog.OnButtonClickListener() {
                    @Override
                    public final void onClick(BasePopupView basePopupView, int i) {
                        Intent intent = new Intent(LullabyActivity.this, PremiumUpgradeActivity.class);
                        // The "extra_discount" extra tells PremiumUpgradeActivity to open in its
                        // discount mode.
                        intent.putExtra("extra_discount", true);
                        LullabyActivity.this.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.not_now, null);
                // "Never show" stores DISCOUNT_SHOWN, which blocks the discount dialog in both the
                // 10 to 12 branch and the 30-or-more branch of showLaunchDialogs.
                builder.setNeutralButton(LullabyActivity.this.getString(R.string.never_show),
                        (popupView, which) -> Prefs.putBoolean(PrefKeys.DISCOUNT_SHOWN, true));
                builder.setOnDismissListener(new XDialog.OnDismissListener() {
                    @Override
                    public final void onDismiss(XDialog xDialog2) {
                        LullabyActivity.this.discountDialogShown = false;
                    }
                });
                builder.build().show();
            }
        }, 500L);
    }

    /**
     * Shows a promotion dialog whose title, message and button text come from the Remote Config
     * promotion, with the app's own premium text as fallback.
     */
    private void showPromotionDialog(Promotion promotion) {
        if (promotion == null || isFinishing()) {
            return;
        }
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setTitle(promotion.getTitle());
        builder.setMessage(promotion.getMsg());
        String cta = promotion.getCta();
        // An empty or missing cta in the promotion JSON falls back to the standard upgrade label.
        if (TextUtils.isEmpty(cta)) {
            cta = getString(R.string.update_to_premium);
        }
        builder.setPositiveButton(cta, new XDialog.OnButtonClickListener() {
            @Override
            public final void onClick(BasePopupView basePopupView, int i) {
                Intent intent = new Intent(LullabyActivity.this, PremiumUpgradeActivity.class);
                intent.putExtra("extra_sale", true);
                // This reads the activity field at click time, not the parameter, so a promotion
                // fetched while the dialog is open is the one passed along. The Promotion class
                // must be usable as an Intent extra for putExtra to accept it.
                intent.putExtra("extra_promotion", LullabyActivity.this.promotion);
                LullabyActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        // "Never show" hides this promotion until Remote Config supplies a higher id.
        builder.setNeutralButton(R.string.never_show,
                (popupView, which) -> Prefs.putBoolean(PrefKeys.PROMOTION_DISMISSED, true));
        builder.setOnDismissListener(new XDialog.OnDismissListener() {
            @Override
            public final void onDismiss(XDialog xDialog) {
                LullabyActivity.this.promoDialogShown = false;
            }
        });
        builder.build().show();
        // Set after show() and cleared in the dismiss listener above.
        this.promoDialogShown = true;
        // Jumps the launch counter to 31. showLaunchDialogs then takes the 30-or-more branch on
        // later starts, unless the counter is changed elsewhere.
        Prefs.putInt(PrefKeys.LAUNCH_TIMES, 31);
    }

    /**
     * Lists the 15 playlist slots with their current titles and highlights the stored "music"
     * slot. Picking a slot stores it and opens the player.
     */
    private void showMusicSelectDialog() {
        SelectMusic[] musics = new SelectMusic[15];
        // Slot n stores a track index under "music_indexN" and defaults to n. The stored index
        // picks the title, so slot 0 holding index 3 is listed as "A Love Of The Rest".
        musics[0] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index0", 0)), 0);
        musics[1] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index1", 1)), 1);
        musics[2] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index2", 2)), 2);
        musics[3] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index3", 3)), 3);
        musics[4] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index4", 4)), 4);
        musics[5] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index5", 5)), 5);
        musics[6] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index6", 6)), 6);
        musics[7] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index7", 7)), 7);
        musics[8] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index8", 8)), 8);
        musics[9] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index9", 9)), 9);
        musics[10] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index10", 10)), 10);
        musics[11] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index11", 11)), 11);
        musics[12] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index12", 12)), 12);
        musics[13] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index13", 13)), 13);
        musics[14] = new SelectMusic(getMusicTitleForIndex(Prefs.getInt("music_index14", 14)), 14);
        MusicSelectDialog.Builder builder = new MusicSelectDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMusics(musics);
        // The highlighted row is the slot number in "music", not the track index stored in that
        // slot.
        builder.setSelectedIndex(Prefs.getInt("music", 0), new MusicSelectDialog.OnItemClickListener() {
            @Override
            public final void onItemClick(MusicSelectDialog musicSelectDialog, View view, int position, CharSequence charSequence) {
                // The slot position is stored before MusicPlayingActivity starts.
                Prefs.putInt("music", position);
                Intent intent = new Intent(LullabyActivity.this, MusicPlayingActivity.class);
                LullabyActivity.this.startActivity(intent);
                // Read from the field because the builder result is only assigned to
                // musicSelectDialog after build().
                BasePopupView popupView = LullabyActivity.this.musicSelectDialog;
                if (popupView != null) {
                    popupView.dismiss();
                }
            }
        });
        // SelectDismissListener.INSTANCE is a shared listener object used for the dialog's
        // buttons.
        builder.setButtonClickListener(SelectDismissListener.INSTANCE);
        // An empty neutral text is set so no neutral label shows.
        builder.setNeutralText("");
        MusicSelectDialog dialog = builder.build();
        this.musicSelectDialog = dialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Skips billing completely once a lifetime purchase is recorded. Otherwise BillingHelper
     * reports owned purchases, and the listener upgrades or downgrades the user to match them.
     */
    private void initBilling() {
        if (Prefs.getBoolean(PrefKeys.PRO_UPGRADE_PURCHASED, false)) {
            return;
        }
        this.billingHelper = new BillingHelper(this, new BillingHelper.BillingListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger.info("purchases: " + purchases);
                boolean isVip = false;
                boolean hasProUpgrade = false;
                for (Purchase purchase : purchases) {
                    // Purchase state 1 is the Play Billing "purchased" state. Pending or
                    // unspecified purchases do not count toward isVip.
                    if (1 == purchase.getPurchaseState()) {
                        // Any purchased item makes the user a VIP, but only the lifetime SKU sets
                        // PRO_UPGRADE_PURCHASED, which stops initBilling on later starts.
                        if (TextUtils.equals(PremiumUpgradeActivity.lifetimeSku, purchase.getSku())) {
                            hasProUpgrade = true;
                        }
                        isVip = true;
                    }
                }
                Logger.debug("isVip: " + isVip);
                // The first time an owned purchase is seen for a user who is not upgraded, the
                // user is upgraded and the lifetime flag is stored if that SKU was found.
                if (isVip && !Prefs.getBoolean("upgrade_user", false)) {
                    if (hasProUpgrade) {
                        Prefs.putBoolean(PrefKeys.PRO_UPGRADE_PURCHASED, true);
                    }
                    LullabyActivity.this.upgradeUser();
                } else if (isVip && hasProUpgrade && !Prefs.getBoolean(PrefKeys.PRO_UPGRADE_PURCHASED, false)) {
                    // An already upgraded user who now shows the lifetime SKU gets the flag
                    // stored. upgradeUser runs again and posts another UpgradeEvent.
                    Prefs.putBoolean(PrefKeys.PRO_UPGRADE_PURCHASED, true);
                    LullabyActivity.this.upgradeUser();
                } else if (!isVip && Prefs.getBoolean("upgrade_user", false)) {
                    // With no purchase in the purchased state, a previously upgraded user loses
                    // both flags and a DowngradeEvent is posted. An empty purchase list takes this
                    // path.
                    Prefs.putBoolean("upgrade_user", false);
                    Prefs.putBoolean(PrefKeys.PRO_UPGRADE_PURCHASED, false);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DowngradeEvent());
                }
            }

            @Override
            public void onSetupFinished() {
                Logger.trace();
            }
        });
    }

    /**
     * Getter for promotionKey, used by the fetch callback.
     */
    public final String promotionKey() {
        return this.promotionKey;
    }

    /**
     * Whole days since FIRST_LAUNCH_TIME, rounded down. If that key is missing, the default 0
     * makes the result the number of days since the Unix epoch, which is well above the 3-day
     * check.
     */
    public final long getDaysSinceFirstLaunch() {
        long firstLaunchTime = Prefs.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0L);
        long currentTimeMillis = System.currentTimeMillis() - firstLaunchTime;
        // A stored time in the future, for example after the device clock was moved back, is reset
        // to now and the method counts 0 days.
        if (currentTimeMillis < 0) {
            Prefs.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());
            currentTimeMillis = 0;
        }
        // 86400000 is the number of milliseconds in a day. For example, 3 days and 5 hours, which
        // is 277200000 ms, gives 277200000 / 86400000 = 3.
        return currentTimeMillis / 86400000L;
    }

    /**
     * Connects the play, menu and settings buttons. findView caches each view, so repeated calls
     * skip findViewById.
     */
    @Override
    public void initViews() {
        findView(R.id.play_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LullabyActivity.this.openActivity(MusicPlayingActivity.class);
            }
        });
        findView(R.id.menu_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LullabyActivity.this.showMusicSelectDialog();
            }
        });
        findView(R.id.settings_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LullabyActivity.this.openActivity(SettingsActivity.class);
            }
        });
    }

    /**
     * Applies Remote Config settings and defaults, starts the asynchronous fetch, then reads
     * whatever value is active right now so a promotion is available before the fetch finishes.
     */
    public final void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            // setDeveloperModeEnabled(false) keeps the normal fetch throttling, and the minimum
            // interval limits real fetches to one per hour.
            settingsBuilder.setDeveloperModeEnabled(false);
            settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
            FirebaseRemoteConfigSettings settings = settingsBuilder.build();
            remoteConfig.setConfigSettingsAsync(settings);
            // The defaults come from the app's XML resource and supply the promotion value until a
            // fetch succeeds.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The fetch runs before the synchronous read below. Its result comes back later
            // through the callback, and this read sees only values already activated or the
            // defaults.
            fetchPromotionConfig();
            // A malformed JSON string makes Gson throw here. The catch below only logs it, and
            // promotion stays as it was.
            String promotionJson = remoteConfig.getString(promotionKey);
            if (!TextUtils.isEmpty(promotionJson)) {
                promotion = new com.google.gson.Gson().fromJson(promotionJson, Promotion.class);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Looks a view up once and caches it by id. A null from findViewById is cached too, but get()
     * returns null for it, so the lookup is repeated on the next call.
     */
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lullaby;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            // Read once so both the Remote Config setup and the delayed promotion check are
            // skipped for upgraded users.
            final boolean upgraded = Prefs.getBoolean("upgrade_user", false);
            if (!upgraded) {
                initRemoteConfig();
            }
            // The rating prompt takes priority. When it is scheduled, neither the launch-count
            // dialogs nor the promotion check run on this start.
            if (!maybeShowRatePrompt()) {
                showLaunchDialogs();
                if (!upgraded) {
                    // After 2 seconds the promotion dialog opens only if no discount or promotion
                    // dialog is showing, which gives the launch dialogs, delayed 500 ms, the first
                    // chance.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (!LullabyActivity.this.discountDialogShown) {
                                try {
                                    if (!LullabyActivity.this.promoDialogShown) {
                                        LullabyActivity.this.shouldShowUpgradePromo();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 2000L);
                }
            }
            // Billing starts on every create, whatever happened with the dialogs above.
            initBilling();
            String str;
            try {
                Context context = App.getContext();
                // Flag 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures.
                // Only the first signature is hashed.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
                Signature[] signatures = packageInfo.signatures;
                byte[] byteArray = signatures[0].toByteArray();
                StringBuilder sb = new StringBuilder();
                // MD5 of the signing certificate, written as lowercase hex with two characters per
                // byte.
                MessageDigest instance = MessageDigest.getInstance("MD5");
                instance.reset();
                instance.update(byteArray);
                byte[] digest = instance.digest();
                int i2 = 0;
                while (true) {
                    if (i2 >= digest.length) {
                        break;
                    }
                    // Masking with 255 turns the signed byte into 0 to 255, and a single hex digit
                    // gets a leading zero. For example, byte 10 gives "a", which becomes "0a", and
                    // byte -1 gives 255, which becomes "ff".
                    if (Integer.toHexString(digest[i2] & 255).length() == 1) {
                        sb.append("0");
                        str = Integer.toHexString(digest[i2] & 255);
                    } else {
                        str = Integer.toHexString(digest[i2] & 255);
                    }
                    sb.append(str);
                    i2++;
                }
                try {
                    // Flags 0 is used because only versionCode and versionName are needed here.
                    PackageInfo packageInfo2 = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
                    String str2 = packageInfo2.versionName;
                    // Each check that fails opens a view Intent for an embedded Base64 URI and
                    // ends the process with exit code 72. The later checks are never reached after
                    // the exit.
                    if (8 != packageInfo2.versionCode) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // Each embedded constant decodes to two fields separated by '|', and only
                        // the second field, index 1, is used.
                        intent.setData(Uri.parse(new String(Base64.decode("LTYzMzg2NTg3OXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(72);
                    }
                    // Compares versionName with the second field of an embedded constant.
                    if (!new String(Base64.decode("MjM4NDk2NjkyfDEuMC43", 0)).split("\\|")[1].equals(str2)) {
                        Intent intent2 = new Intent("android.intent.action.VIEW");
                        intent2.setData(Uri.parse(new String(Base64.decode("LTYzMzg2NTg3OXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|")[1]));
                        context.startActivity(intent2);
                        System.exit(72);
                    }
                    // Compares the runtime class name of the application context with an embedded
                    // value.
                    if (!new String(Base64.decode("LTE0NTA0Mzk4NjF8bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieS5BcHA=", 0)).split("\\|")[1].equals(App.getContext().getClass().getName())) {
                        Intent intent3 = new Intent("android.intent.action.VIEW");
                        intent3.setData(Uri.parse(new String(Base64.decode("LTYzMzg2NTg3OXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|")[1]));
                        context.startActivity(intent3);
                        System.exit(72);
                    }
                    // Compares the hex digest built above with an embedded value.
                    if (!new String(Base64.decode("MjMwMzIxOTk3fDc3NjhiNDg3ZjBkMzFkODljMzg2Y2RjNWJiZjcwYzNk", 0)).split("\\|")[1].equals(sb.toString())) {
                        Intent intent4 = new Intent("android.intent.action.VIEW");
                        intent4.setData(Uri.parse(new String(Base64.decode("LTYzMzg2NTg3OXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|")[1]));
                        context.startActivity(intent4);
                        System.exit(72);
                    }
                } catch (PackageManager.NameNotFoundException e2) {
                    // Both nested catches rethrow unchanged. Any checked exception reaches the
                    // outer Throwable handler.
                    throw e2;
                }
            } catch (Exception e3) {
                throw e3;
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows checked exceptions unchanged, because onCreate cannot declare
            // them.
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            Logger.info("Destroying helper.");
            // The billing helper is released before super.onDestroy(). It is null when initBilling
            // returned early.
            BillingHelper helper = this.billingHelper;
            if (helper != null) {
                helper.destroy();
            }
            super.onDestroy();
            String property;
            try {
                Context context = App.getContext();
                // The same signature, version and application-class checks as in onCreate run
                // again, with different embedded constants and exit code 17.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
                Signature[] signatures = packageInfo.signatures;
                byte[] byteArray = signatures[0].toByteArray();
                StringBuilder sb = new StringBuilder();
                MessageDigest instance = MessageDigest.getInstance("MD5");
                instance.reset();
                instance.update(byteArray);
                byte[] digest = instance.digest();
                int i2 = 0;
                while (true) {
                    if (i2 >= digest.length) {
                        break;
                    }
                    if (Integer.toHexString(digest[i2] & 255).length() == 1) {
                        sb.append("0");
                        property = Integer.toHexString(digest[i2] & 255);
                    } else {
                        property = Integer.toHexString(digest[i2] & 255);
                    }
                    sb.append(property);
                    i2++;
                }
                try {
                    PackageInfo packageInfo2 = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
                    String str = packageInfo2.versionName;
                    // A mismatch opens the embedded URI and exits with code 17 during destruction.
                    if (8 != packageInfo2.versionCode) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|")[1]));
                        context.startActivity(intent);
                        System.exit(17);
                    }
                    // As in onCreate, only the field after '|' is compared with versionName.
                    if (!new String(Base64.decode("LTExNzg0MDI4NjB8MS4wLjc=", 0)).split("\\|")[1].equals(str)) {
                        Intent intent2 = new Intent("android.intent.action.VIEW");
                        intent2.setData(Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|")[1]));
                        context.startActivity(intent2);
                        System.exit(17);
                    }
                    // Compares the application class name with the second field of the embedded
                    // value.
                    if (!new String(Base64.decode("LTk0MTg0NzgxOHxsdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5LkFwcA==", 0)).split("\\|")[1].equals(App.getContext().getClass().getName())) {
                        Intent intent3 = new Intent("android.intent.action.VIEW");
                        intent3.setData(Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|")[1]));
                        context.startActivity(intent3);
                        System.exit(17);
                    }
                    // Compares the hex MD5 of the first signing certificate with the embedded
                    // digest field.
                    if (!new String(Base64.decode("LTE3MTMxOTI3ODd8Nzc2OGI0ODdmMGQzMWQ4OWMzODZjZGM1YmJmNzBjM2Q=", 0)).split("\\|")[1].equals(sb.toString())) {
                        Intent intent4 = new Intent("android.intent.action.VIEW");
                        intent4.setData(Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|")[1]));
                        context.startActivity(intent4);
                        System.exit(17);
                    }
                } catch (PackageManager.NameNotFoundException e2) {
                    throw e2;
                }
            } catch (Exception e3) {
                throw e3;
            }
        } catch (Throwable t) {
            // Rethrows any Throwable unchanged through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Maps a track index to its display title. The cases run from 0 to 25, so indexes stored in
     * "music_indexN" are not limited to the slot number.
     */
    private final String getMusicTitleForIndex(int index) {
        switch (index) {
            // Index 0 and every index outside 0 to 25, including negative ones, show the first
            // title.
            case 0:
            default:
                return "Harmony For The Bedroom";
            case 1:
                return "Sweet Lullaby To My Baby";
            case 2:
                return "Beautiful Dreamer";
            case 3:
                return "A Love Of The Rest";
            case 4:
                return "Warm Sunrise";
            case 5:
                return "My Little Ballerina";
            case 6:
                return "Siesta";
            case 7:
                return "Beautiful Rest";
            case 8:
                return "Goodnight Child";
            case 9:
                return "Gods Grace";
            case 10:
                return "Baby Sweet Baby";
            case 11:
                return "Lull Into Quiet";
            case 12:
                return "Moons Blanket";
            case 13:
                return "Love Aura";
            case 14:
                return "Serene Night";
            case 15:
                return "Snooze Time";
            case 16:
                return "Starry Skies";
            case 17:
                return "Beautiful Dream For My Baby";
            case 18:
                return "Little Angels";
            case 19:
                return "My Sweet Dream";
            case 20:
                return "Nod Off";
            case 21:
                return "Heavens Kiss";
            case 22:
                return "Sleep Tight";
            case 23:
                return "Angel Eyes";
            case 24:
                return "Dream Of Love";
            case 25:
                return "Lavender Blue";
        }
    }

    // Rethrows checked exceptions from lifecycle methods that cannot declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure, the cast to T is not checked at run time, so the original
        // Throwable is thrown unchanged. The RuntimeException return type only lets callers write
        // "throw sneakyThrow(t)", and nothing is ever returned.
        throw (T) thrown;
    }
}

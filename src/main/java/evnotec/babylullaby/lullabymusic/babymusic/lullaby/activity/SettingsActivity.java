/*
 * Runs a settings screen with back, version label, privacy page, rating dialog, feedback, sharing
 * and premium upgrade, wiring each row's click in initViews. showRateDialog builds the rating
 * dialog around the star row from createRateView, and the two share the fields rating and
 * rateDialog. Star clicks write rating and re-enable the positive button, whose handler then reads
 * rating to pick its branch. Premium state is read from Prefs at setup and refreshed when an
 * UpgradeEvent arrives over EventBus, registered in onCreate and dropped in onDestroy. Both
 * lifecycle methods also compare the installed version code, version name, application class and
 * signing-certificate digest with embedded values, and on any mismatch start a view intent and end
 * the process.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lxj.xpopup.core.BasePopupView;

import java.security.MessageDigest;
import java.util.HashMap;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AppInitializer;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.RateUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.ToastUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.Logger;
import unnamed.PrefKeys;
import unnamed.UpgradeEvent;

/**
 * Extends BaseActivity; getLayoutId and initViews override that base class's hooks for this
 * screen.
 */
public final class SettingsActivity extends BaseActivity {

    /**
     * Replaced on each showRateDialog call and read by the star listeners and the delayed button
     * task, so those rely on build having already run.
     */
    private XDialog rateDialog;
    private TextView premiumText;
    private View premiumAccountView;
    /**
     * Star count chosen in the open rating dialog: 0 until a star is tapped, then 1 to 5 as set by
     * the star listeners, and reset to 0 whenever a new dialog is built.
     */
    private int rating;
    /**
     * Created lazily on the first findCachedView call; maps a view id to the result found for it.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Builds a fresh dialog and star row on every call, so earlier ratings and star images are not
     * carried over. countCancel is only handed on to RateCancelListener; both callers here pass
     * false.
     */
    private final void showRateDialog(boolean countCancel) {
        this.rating = 0;
        View rateView = this.createRateView();
        XDialog.Builder rateDialogBuilder = new XDialog.Builder(this);
        rateDialogBuilder.setTitle(R.string.rate_us);
        rateDialogBuilder.setMessage(R.string.rate_us_msg);
        rateDialogBuilder.setView(rateView);
        rateDialogBuilder.setPositiveButton(R.string.to_rate, new XDialog.OnButtonClickListener() {
            @Override
            public final void onClick(BasePopupView popupView, int which) {
                // Any rating other than 5 takes the feedback path: a progress dialog for 500 ms,
                // then FEEDBACK_SENT is stored and a thank-you toast shown. A rating of 5 instead
                // turns off further rate prompts through setShowRate.
                if (SettingsActivity.this.rating != 5) {
                    showProgressDialog(getString(R.string.please_wait));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            hideProgressDialog();
                            Prefs.putBoolean(PrefKeys.FEEDBACK_SENT, true);
                            Toast.makeText(SettingsActivity.this, getString(R.string.thank_feedback), Toast.LENGTH_SHORT).show();
                        }
                    }, 500L);
                } else {
                    AppInitializer.setShowRate(SettingsActivity.this, false);
                    ToastUtils.showToast(getString(R.string.thanks_five_star));
                }
            }
        });
        rateDialogBuilder.setNegativeButton(R.string.cancel, new RateCancelListener(countCancel));
        // The neutral button opens feedback and stores FEEDBACK_SENT at once, without waiting for
        // any result from the feedback screen.
        rateDialogBuilder.setNeutralButton(R.string.advice, new XDialog.OnButtonClickListener() {
            @Override
            public final void onClick(BasePopupView popupView, int which) {
                AppInitializer.openFeedback(SettingsActivity.this);
                Prefs.putBoolean(PrefKeys.FEEDBACK_SENT, true);
            }
        });
        // The field is assigned before show and before the delayed task is posted, since both that
        // task and the star listeners read rateDialog rather than a local.
        this.rateDialog = rateDialogBuilder.build();
        XDialog dialog = this.rateDialog;
        if (dialog != null) {
            dialog.show();
        }

        // The positive button stays disabled until a star is chosen
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                XDialog dialog = rateDialog;
                if (dialog != null) {
                    // The star listeners enable this button again. Both null checks make this a
                    // no-op if the dialog or button is missing.
                    TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setClickable(false);
                    }
                }

                // Reads the field a second time, so the dimming step is guarded on its own; alpha
                // 0.5 is what the star listeners later raise back to 1.0.
                dialog = rateDialog;
                if (dialog != null) {
                    TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setAlpha(0.5F);
                    }
                }

            }
        }, 200L);
    }

    /**
     * Each star sets rating to its own number, fills that many stars yellow and greys the rest
     * (star 3 gives three yellow, two grey), then makes the positive button clickable and opaque
     * again.
     */
    private final View createRateView() {
        // Inflated with a null parent, so the layout's root parameters only take effect once the
        // dialog attaches the view.
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_rate, null);

        // The five star views are captured as finals so every listener can repaint all of them,
        // not only the star that was tapped.
        final ImageView star1 = view.findViewById(R.id.star_iv1);
        final ImageView star2 = view.findViewById(R.id.star_iv2);
        final ImageView star3 = view.findViewById(R.id.star_iv3);
        final ImageView star4 = view.findViewById(R.id.star_iv4);
        final ImageView star5 = view.findViewById(R.id.star_iv5);
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.rating = 1;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star);
                star3.setImageResource(R.mipmap.ic_star);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_star);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0F);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.rating = 2;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_star);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0F);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.rating = 3;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star_yellow);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_star);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0F);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.rating = 4;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star_yellow);
                star4.setImageResource(R.mipmap.ic_star_yellow);
                star5.setImageResource(R.mipmap.ic_star);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0F);
            }
        });
        // Five stars also closes the dialog itself, disables further rate prompts and shows the
        // thanks toast, so this path needs no press of the positive button.
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.rating = 5;
                star1.setImageResource(R.mipmap.ic_star_yellow);
                star2.setImageResource(R.mipmap.ic_star_yellow);
                star3.setImageResource(R.mipmap.ic_star_yellow);
                star4.setImageResource(R.mipmap.ic_star_yellow);
                star5.setImageResource(R.mipmap.ic_star_yellow);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(true);
                SettingsActivity.this.rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0F);
                SettingsActivity.this.rateDialog.dismiss();
                AppInitializer.setShowRate(SettingsActivity.this, false);
                ToastUtils.showToast(getString(R.string.thanks_five_star));
            }
        });
        return view;
    }

    /**
     * Sends the share text through a system chooser; any exception from starting it is logged and
     * swallowed, so the screen stays open.
     */
    private final void shareApp() {
        try {
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
            // NEW_TASK lets the chooser start as its own task.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(it, getString(R.string.share)));
        } catch (Exception e) {
            Logger.error(e.toString());
        }

    }

    @Override
    public void initViews() {
        this.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.finish();
            }
        });
        TextView appVersion = this.findViewById(R.id.app_version_tv);
        appVersion.setText(AppInitializer.getAppVersion());
        this.findCachedView(R.id.privacy_policy_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AppInitializer.openUrl(SettingsActivity.this, "https://docs.example/Privacy%20Policy.md");
            }
        });
        // The rate row and its icon both open the same dialog with countCancel false.
        this.findCachedView(R.id.rate_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.showRateDialog(false);
            }
        });
        this.findCachedView(R.id.rate_us_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.showRateDialog(false);
            }
        });
        this.findCachedView(R.id.feedback_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AppInitializer.openFeedback(SettingsActivity.this);
            }
        });
        this.premiumText = this.findViewById(R.id.go_premium_tv);
        // Lifetime premium is checked once here: when it is already set, the upgrade row gets no
        // click listener and only its label changes to the lifetime text.
        if (!Prefs.getBoolean(PrefKeys.PREMIUM_LIFETIME, false)) {
            this.findCachedView(R.id.upgrade_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Re-checked on every click because the flag can become true while this screen
                    // stays open; in that case the click only shows a toast.
                    if (Prefs.getBoolean(PrefKeys.PREMIUM_LIFETIME, false)) {
                        ToastUtils.showToast(R.string.already_premium_lifetime);
                    } else if (!RateUtils.handlePremiumCheck(SettingsActivity.this)) {
                        Intent intent = new Intent(SettingsActivity.this, PremiumUpgradeActivity.class);
                        SettingsActivity.this.startActivity(intent);
                    }

                }
            });
        } else {
            premiumText.setText(this.getString(R.string.premium_lifetime));
        }

        this.findCachedView(R.id.share_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettingsActivity.this.shareApp();
            }
        });
        // Looked up directly rather than through findCachedView, and null-checked before use here
        // and in onEvent.
        this.premiumAccountView = this.findViewById(R.id.premium_account_tv);
        View accountView = this.premiumAccountView;
        if (accountView != null) {
            // Visible only when the "upgrade_user" preference is true; an unset key counts as
            // false, which hides the view.
            accountView.setVisibility(Prefs.getBoolean("upgrade_user", false) ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so onEvent receives UpgradeEvents only
        // between these two calls.
        EventBus.getDefault().register(this);
        Context cc = App.getInstance();
        // Checks signing certificate, version and application class; on mismatch opens the store page and exits
        try {
            // GET_SIGNATURES fills the signatures array, and only its first entry is digested.
            PackageInfo pi = cc.getPackageManager().getPackageInfo(cc.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] bytes = pi.signatures[0].toByteArray();
            StringBuilder hexString = new StringBuilder();
            // MessageDigest.getInstance throws NoSuchAlgorithmException, a checked exception, if
            // the algorithm is unavailable.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            bytes = digest.digest();

            String str;

            try {
                for (int i = 0; i < bytes.length; i++) {
                    // Each byte is masked with 255 to its unsigned value and written as two
                    // lowercase hex digits. Byte -5 becomes 251, which gives "fb", and byte 10
                    // gives "a", which is padded to "0a". A 16-byte MD5 digest therefore yields 32
                    // characters.
                    if (Integer.toHexString(bytes[i] & 255).length() == 1) {
                        hexString.append("0");
                        str = Integer.toHexString(bytes[i] & 255);
                    } else {
                        str = Integer.toHexString(bytes[i] & 255);
                    }

                    hexString.append(str);
                }
                try {
                    PackageInfo packageInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
                    String _versionName = packageInfo.versionName;
                    int _versionCode = packageInfo.versionCode;
                    // The version code must equal 8 exactly. Any other value starts a view intent
                    // for the URI held in the second '|'-separated field of the decoded string,
                    // then exits with status 64.
                    if (8 != _versionCode) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("LTg4NTM2NjEwfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5", Base64.DEFAULT)).split("\\|")[1]));
                        cc.startActivity(intent);
                        // System.exit ends the process here, so the later checks run only after
                        // this one passes.
                        System.exit(64);
                    }
                    // The expected version name is the second '|'-separated field of the decoded
                    // string; a different or null versionName fails, since equals(null) returns
                    // false.
                    String _versionName_ = new String(Base64.decode("LTE4MTAzMTkzOTd8MS4wLjc=", Base64.DEFAULT)).split("\\|")[1];
                    if (!_versionName_.equals(_versionName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("LTg4NTM2NjEwfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5", Base64.DEFAULT)).split("\\|")[1]));
                        cc.startActivity(intent);
                        System.exit(64);
                    }
                } catch (PackageManager.NameNotFoundException exception) {
                    throw exception;
                }
                // Compares the expected name with the runtime class of the Application instance,
                // so any other class, a subclass included, fails the check.
                if (!new String(Base64.decode("LTQxMjI4NTE0NnxsdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getInstance().getClass().getName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("LTg4NTM2NjEwfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5", Base64.DEFAULT)).split("\\|")[1]));
                    cc.startActivity(intent);
                    System.exit(64);
                }
                // Compares the hex string built above with the expected value; the comparison is
                // case-sensitive and relies on toHexString producing lowercase digits.
                if (!new String(Base64.decode("LTM5NTk1NTg3MHw3NzY4YjQ4N2YwZDMxZDg5YzM4NmNkYzViYmY3MGMzZA==", Base64.DEFAULT)).split("\\|")[1].equals(hexString.toString())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("LTg4NTM2NjEwfGh0dHBzOi8vcGxheS5nb29nbGUuY29tL3N0b3JlL2FwcHMvZGV0YWlscz9pZD1sdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5", Base64.DEFAULT)).split("\\|")[1]));
                    cc.startActivity(intent);
                    System.exit(64);
                }

            } catch (Exception e) {
                throw e;
            }

        } catch (Exception e) {
            // Checked exceptions such as NameNotFoundException or NoSuchAlgorithmException leave
            // onCreate unwrapped by passing through rethrowUnchecked.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before the checks run, so no UpgradeEvent reaches this activity during them
        // or afterwards.
        EventBus.getDefault().unregister(this);
        // Repeats the checks from onCreate with the same comparisons; only the string literals and
        // the exit status, 45, differ.
        Context cc = App.getInstance();
        // Checks signing certificate, version and application class; on mismatch opens the store page and exits
        try {
            PackageInfo pi = cc.getPackageManager().getPackageInfo(cc.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] bytes = pi.signatures[0].toByteArray();
            StringBuilder hexString = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            bytes = digest.digest();

            String str;

            try {
                for (int i = 0; i < bytes.length; i++) {
                    if (Integer.toHexString(bytes[i] & 255).length() == 1) {
                        hexString.append("0");
                        str = Integer.toHexString(bytes[i] & 255);
                    } else {
                        str = Integer.toHexString(bytes[i] & 255);
                    }

                    hexString.append(str);
                }
                try {
                    PackageInfo packageInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
                    String _versionName = packageInfo.versionName;
                    int _versionCode = packageInfo.versionCode;
                    if (8 != _versionCode) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("LTEyNzUwOTAxNDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                        cc.startActivity(intent);
                        System.exit(45);
                    }
                    String _versionName_ = new String(Base64.decode("LTk4MDM5OTgyMnwxLjAuNw==", Base64.DEFAULT)).split("\\|")[1];
                    if (!_versionName_.equals(_versionName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(new String(Base64.decode("LTEyNzUwOTAxNDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                        cc.startActivity(intent);
                        System.exit(45);
                    }
                } catch (PackageManager.NameNotFoundException exception) {
                    throw exception;
                }
                if (!new String(Base64.decode("MTExNjI3MzQ5MHxsdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getInstance().getClass().getName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("LTEyNzUwOTAxNDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                    cc.startActivity(intent);
                    System.exit(45);
                }
                if (!new String(Base64.decode("LTIwMzI0MjcwMXw3NzY4YjQ4N2YwZDMxZDg5YzM4NmNkYzViYmY3MGMzZA==", Base64.DEFAULT)).split("\\|")[1].equals(hexString.toString())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("LTEyNzUwOTAxNDJ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                    cc.startActivity(intent);
                    System.exit(45);
                }


            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            // As in onCreate, checked exceptions from the lookups and the digest propagate
            // unchanged through rethrowUnchecked.
            throw rethrowUnchecked(e);
        }

    }

    @Subscribe
    public final void onEvent(UpgradeEvent event) {
        View accountView = this.premiumAccountView;
        if (accountView != null) {
            // The same rule as in initViews.
            accountView.setVisibility(Prefs.getBoolean("upgrade_user", false) ? View.VISIBLE : View.GONE);
        }

        // The label only ever moves to the lifetime text here. When the flag is false, whatever
        // text the view already shows is left as it is.
        if (this.premiumText != null && Prefs.getBoolean(PrefKeys.PREMIUM_LIFETIME, false)) {
            this.premiumText.setText(this.getString(R.string.premium_lifetime));
        }

    }

    /**
     * A null result from findViewById is stored as well, but get then returns null again, so a
     * missing id is searched for on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is required,
        // and the erased cast does nothing at run time. The method never returns normally, and its
        // return type only lets callers write throw rethrowUnchecked(e) so the compiler sees the
        // path end.
        throw (T) thrown;
    }
}

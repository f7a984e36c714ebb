/*
 * Holds startup setup and small app-wide actions: forcing light mode, tinting screen backgrounds
 * in light-off mode, reading the version name and the premium flag, opening links and feedback,
 * and turning rate prompts off or on. Every flag it reads or writes lives in Prefs, so the values
 * survive restarts.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;

import unnamed.Logger;
import unnamed.PrefKeys;

public final class AppInitializer {

    /**
     * The app draws its own light and dark looks, so the system night mode is not followed. The
     * application sets it before any screen exists, so the splash's call recreates nothing.
     */
    public static void init(Context context) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * In light-off mode every screen's background takes the light-off colour.
     */
    public static void applyBackground(ViewGroup background, Activity activity) {
        // A null background is skipped, and an unset "light_off" counts as off.
        if (background != null && Prefs.getBoolean("light_off", false)) {
            background.setBackgroundColor(activity.getResources().getColor(R.color.light_off));
        }
    }

    public static String getAppVersion() {
        try {
            // Uses the application's context, so App.onCreate must have run first.
            Context context = App.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws, the caller gets no version text instead of an
            // exception.
            return "";
        }
    }

    public static boolean isPremium() {
        // Unset means not premium. AdConfig and PromptUtils both derive their answers from this
        // one key.
        return Prefs.getBoolean("upgrade_user", false);
    }

    public static void openUrl(Context context, String url) {
        try {
            // If no app can handle the URL, the error is only logged and the user sees nothing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.error(e.toString());
        }
    }

    public static void openFeedback(Context context) {
        AppUtils.sendFeedback(context);
    }

    /**
     * false ends the rate prompts, as a rating does.
     */
    public static void setShowRate(Context context, boolean show) {
        // Stored inverted: setShowRate(true) writes false and lets prompts return, even after a
        // rating, because FEEDBACK_SENT and ALREADY_RATED are the same key as RATED.
        Prefs.putBoolean(PrefKeys.RATED, !show);
    }
}

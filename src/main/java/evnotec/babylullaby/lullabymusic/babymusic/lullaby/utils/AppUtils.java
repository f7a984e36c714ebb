/*
 * Starts outside apps for the store page and for feedback mail, each with a fallback when no app
 * can take the intent.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;

public final class AppUtils {

    /**
     * Opens the app's store page, in the store app when there is one, else in the browser.
     */
    public static void openMarket(Context context, boolean newTask) {
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        if (newTask) {
            // Needed when context is not an Activity, because starting an activity from any other
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reuses the same intent and flags and changes only the data to the web address. If
            // this second start also fails, the exception is not caught here and reaches the
            // caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
            context.startActivity(intent);
        }
    }

    /**
     * Opens a mail to write feedback about the app.
     */
    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps, and no recipient
        // is set.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // The subject is the app name, the feedback word and the version, separated by spaces.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " "
                + context.getString(R.string.feedback) + " " + AppInitializer.getAppVersion());
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback)));
        } catch (ActivityNotFoundException e) {
            // Without a mail app, only a toast with the feedback string appears.
            ToastUtils.showToast(R.string.feedback);
        }
    }
}

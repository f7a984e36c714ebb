/*
 * Checks connectivity before the premium screen opens. Offline it shows a toast and returns true;
 * online it returns false and shows nothing.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.app.Activity;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;

public final class RateUtils {
    /**
     * Buying needs the store, so offline the user is told to check it instead. Returns whether
     * that was done, i.e. whether the premium screen should not open.
     */
    public static boolean handlePremiumCheck(Activity activity) {
        // Only network connectivity is tested, not whether the store itself responds.
        if (NetworkUtils.isConnected()) {
            return false;
        }
        ToastUtils.showToast(R.string.check_google_store_is_open);
        return true;
    }
}

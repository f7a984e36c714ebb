package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.os.SystemClock;

public final class ClickUtils {
    private static final long MIN_INTERVAL = 1000L;
    /**
     * Starting one interval back lets the first click through even when elapsedRealtime is still
     * under a second.
     */
    private static long lastClickTime = -MIN_INTERVAL;

    /**
     * Whether this click came within a second of the last one that was let through.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        // Only accepted clicks move the mark. For example, if a click is accepted at 5000 ms, one
        // at 5600 is blocked and one at 6000 passes.
        lastClickTime = now;
        return false;
    }
}

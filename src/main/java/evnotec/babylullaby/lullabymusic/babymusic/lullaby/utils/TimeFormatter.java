/*
 * Formats millisecond durations as zero-padded clock text.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import java.util.Locale;

public final class TimeFormatter {
    /**
     * A duration as hours:minutes:seconds, e.g. 3723000 gives "01:02:03".
     */
    public static String format(long millis) {
        // Negative input counts as zero, and hours are not wrapped, so 360000000 gives
        // "100:00:00".
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L);
    }
}

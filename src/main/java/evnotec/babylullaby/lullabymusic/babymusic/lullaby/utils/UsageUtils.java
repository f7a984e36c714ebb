/*
 * Compares a stored int counter with a float threshold. For example, 3 against 2.5 gives true, and
 * an absent key counts as 0.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

public final class UsageUtils {
    /**
     * Whether the usage counted under key has reached threshold.
     */
    public static boolean hasReached(String key, float threshold) {
        return Prefs.getInt(key, 0) >= threshold;
    }
}

/*
 * Decides whether the banner shows and which ad unit it uses, both following the premium flag, and
 * keeps a stored count of banner clicks.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

/**
 * The banner ad: shown to users who are not premium.
 */
public final class AdConfig {
    // MoPub's public test banner unit.
    private static final String AD_UNIT_ID = "b195f8dd8ded45fe847ad89ed1d016da";

    public static String getAdUnitId() {
        return AD_UNIT_ID;
    }

    public static boolean isAdEnabled() {
        return !AppInitializer.isPremium();
    }

    public static boolean isBannerEnabled() {
        return isAdEnabled();
    }

    public static void trackBannerClick() {
        // Stored under "banner_clicks", which starts from 0 when absent.
        Prefs.putInt("banner_clicks", Prefs.getInt("banner_clicks", 0) + 1);
    }
}

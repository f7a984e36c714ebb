/*
 * Gates the premium and discount offers on the single premium flag, the same test AdConfig uses
 * for ads.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

public final class PromptUtils {
    /**
     * The premium and discount offers are for users who are not premium yet.
     */
    public static boolean canShowPrompts() {
        return !AppInitializer.isPremium();
    }
}

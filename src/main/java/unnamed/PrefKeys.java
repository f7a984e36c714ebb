/*
 * Each alias is the same string as its base key, so reading or writing either name touches one
 * stored value.
 */
package unnamed;

/**
 * Preference keys. Names that stand for one stored fact share one key, so what one screen writes
 * another reads.
 */
public final class PrefKeys {
    /** How many times the app was launched, up to 200. */
    public static final String LAUNCH_TIMES = "launch_times";
    /**
     * The splash, clean and launch counts are all this one counter.
     */
    public static final String SPLASH_COUNT = LAUNCH_TIMES;
    public static final String CLEAN_COUNT = LAUNCH_TIMES;
    public static final String LAUNCH_COUNT = LAUNCH_TIMES;

    /** Time of the first launch, in ms. */
    public static final String FIRST_LAUNCH_TIME = "first_launch_time";
    /**
     * Shares the first-launch key, so writing a clean time replaces the first-launch time.
     */
    public static final String LAST_CLEAN_TIME = FIRST_LAUNCH_TIME;

    /** The lifetime premium purchase. */
    public static final String PREMIUM_LIFETIME = "premium_lifetime";
    public static final String IS_VIP = PREMIUM_LIFETIME;
    /**
     * A separate key from "upgrade_user", which is the one AppInitializer.isPremium reads.
     */
    public static final String PRO_UPGRADE_PURCHASED = PREMIUM_LIFETIME;

    /** The user rated the app or sent feedback: no more rate prompts. */
    public static final String RATED = "rated";
    public static final String FEEDBACK_SENT = RATED;
    public static final String ALREADY_RATED = RATED;

    /** Automatic rate prompts that were cancelled. */
    public static final String RATE_PROMPT_COUNT = "rate_prompt_count";
    /**
     * RateCancelListener counts cancels through this alias, so they add to rate_prompt_count.
     */
    public static final String RATE_CANCEL_COUNT = RATE_PROMPT_COUNT;

    /** Uses of the player. */
    public static final String USED_TIMES = "used_times";
    /**
     * A duration stored under this name shares its value with the used-times count.
     */
    public static final String USAGE_DURATION = USED_TIMES;

    public static final String DISCOUNT_SHOWN = "discount_shown";
    public static final String PROMOTION_ID = "promotion_id";
    public static final String PROMOTION_DISMISSED = "promotion_dismissed";
    public static final String TIMER_END = "timer_end";
    public static final String CUSTOM_TIMER = "custom_timer";
    public static final String FLAG_KEY_1 = "flag_key_1";
    public static final String FLAG_KEY_2 = "flag_key_2";
}

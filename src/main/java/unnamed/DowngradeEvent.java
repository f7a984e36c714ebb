package unnamed;

/**
 * Posted when the store no longer holds a purchase for a user marked premium.
 */
public class DowngradeEvent {
}

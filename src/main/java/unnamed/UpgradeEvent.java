package unnamed;

/**
 * Posted when the user becomes premium.
 */
public class UpgradeEvent {
}

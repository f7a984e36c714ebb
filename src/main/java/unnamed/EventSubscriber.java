package unnamed;

/**
 * Posted when the premium screen opens; the player pauses.
 */
public class EventSubscriber {
}

package unnamed;

/**
 * Posted by the notification's timer button; the player opens its timer menu.
 */
public class RestartEvent {
}

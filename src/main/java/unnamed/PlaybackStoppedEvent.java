package unnamed;

/**
 * Posted by the notification's close button; the player pauses.
 */
public class PlaybackStoppedEvent {
}

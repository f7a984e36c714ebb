package unnamed;

/**
 * Posted by the notification's play/pause button.
 */
public class TogglePlayEvent {
}

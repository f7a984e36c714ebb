package unnamed;

/**
 * Posted when the sleep timer is set or cleared.
 */
public class TimerChangedEvent {
}

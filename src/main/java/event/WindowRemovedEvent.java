package event;

/**
 * Posted after the day/night overlay window has been removed.
 */
public class WindowRemovedEvent {
}

package event;

/**
 * Posted after the scroll-bar mode or the hide-toolbar mode is stored, so the main screen rereads it.
 */
public class ModeChangedEvent {
}

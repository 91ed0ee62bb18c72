package event;

/**
 * Posted after the quick page flip setting changes.
 */
public class QuickFlipChangedEvent {
}

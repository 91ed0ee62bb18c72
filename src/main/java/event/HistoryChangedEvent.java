package event;

/**
 * Posted after the most-visited list has been written.
 */
public class HistoryChangedEvent {
}

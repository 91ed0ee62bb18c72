package app.event;

/**
 * Posted when a download starts, so the main screen can say so.
 */
public class DownloadingEvent {
}

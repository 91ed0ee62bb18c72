package app.event;

/**
 * Asks the main screen to open url in a new tab behind the current one.
 */
public class OpenBackgroundEvent {

    public final String url;

    public OpenBackgroundEvent(String url) {
        this.url = url;
    }
}

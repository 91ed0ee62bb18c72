package app.event;

/**
 * Asks the main screen to open url in a new tab.
 */
public class NewTabOpenCommand {

    public final String url;

    public NewTabOpenCommand(String url) {
        this.url = url;
    }
}

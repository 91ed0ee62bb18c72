package app.event;

/**
 * Asks the main screen to open url in a new incognito tab.
 */
public class IncognitoOpenCommand {

    public final String url;

    public IncognitoOpenCommand(String url) {
        this.url = url;
    }
}

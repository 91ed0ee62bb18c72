package app.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the main screen to open several URLs, each in a new incognito tab.
 */
public class OpenIncognitoTabsEvent {

    private final List<String> urls = new ArrayList<>();

    public void addUrl(String url) {
        urls.add(url);
    }

    public List<String> getTabs() {
        return urls;
    }
}

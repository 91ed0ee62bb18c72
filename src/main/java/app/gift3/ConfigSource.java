package app.gift3;

/**
 * One place a config file may be fetched from, with its rank among the places tried (0 first).
 * A channel request asks for the channel's own copy, under a folder named after the channel.
 */
public class ConfigSource {
    private final int index;
    private final String url;

    public ConfigSource(int index, String host, String fileName, String channel, boolean withChannel) {
        this.index = index;
        String base = host.endsWith("/") ? host : host + "/";
        this.url = withChannel ? base + channel + "/" + fileName : base + fileName;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }
}

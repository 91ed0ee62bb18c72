package app.gift3;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import config.LoadParams;

/**
 * Base of the loaders of a remote config file: a subclass lists the places to ask, in order, and
 * parses the file into its config type.
 */
public abstract class BaseConfigLoader<T> {
    protected final LoadParams loadParams;
    protected final String channel;

    public BaseConfigLoader(LoadParams loadParams, String channel) {
        this.loadParams = loadParams;
        this.channel = channel;
    }

    protected ConfigSource createSource(int index, String host, String fileName, String channel, boolean withChannel) {
        return new ConfigSource(index, host, fileName, channel, withChannel);
    }

    protected abstract List<ConfigSource> buildRequests();

    public abstract T parseConfig(InputStream data, String encoding) throws IOException, XmlPullParserException;
}

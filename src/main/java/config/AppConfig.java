package config;

/**
 * The built-in defaults of the browser's settings.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private final Config config = new Config();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /** Index into UrlResolver's engines: 0 is Google. */
        public int defaultSearchEngine = 0;
    }
}

package app.gift3;

import gift.GiftResult;

/**
 * Stand-in for the cross-promotion service's gift source (its server and the gift database it
 * downloads): the service is not rebuilt, so there is no database file and every load from the
 * network or the server gives an empty result.
 */
public class GiftSource {

    /**
     * Where the downloaded gift database lies: nowhere, as none is downloaded.
     */
    public static class Config {
        public String getDbFile() {
            return null;
        }

        public String getDbDir() {
            return null;
        }
    }

    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    public static GiftResult loadNetGifts() {
        return new GiftResult();
    }

    public static GiftResult loadServerGifts() {
        return new GiftResult();
    }
}

package app.gift3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ads.AdSettings;
import config.LoadParams;
import database.GiftDao;
import gift.GiftResult;
import gift.GiftVersion;
import gift2.GiftPrefs;
import u3.AnalyticsManager;
import util.IOUtil;
import util.AppContext;

/**
 * Where the gifts come from: the gift config {@code appgiftconfig.xml} on the gift server (the
 * system property "gift.server.url"), read by {@link GiftConfigLoader}. The file is kept in the
 * app's files as the gift database of its version, which {@link GiftDao} reads the gifts from.
 */
public class GiftSource {

    /**
     * Where the downloaded gift database lies.
     */
    public static class Config {
        public String getDbFile() {
            return getDbDir() + "/appgiftconfig.xml";
        }

        public String getDbDir() {
            return AppContext.getInstance().getContext().getFilesDir() + "/gift";
        }
    }

    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * Fetches the config from the first place that answers, keeps it with its intervals and ad
     * settings, and gives its gifts; an empty result when no place answers or no server is set.
     */
    public static GiftResult loadNetGifts() {
        GiftResult result = new GiftResult();
        String host = System.getProperty("gift.server.url");
        if (host == null) {
            return result;
        }
        GiftConfigLoader loader = new GiftConfigLoader(new LoadParams(host, false, null, false, null, false),
                AnalyticsManager.getChannel());
        for (ConfigSource source : loader.buildRequests()) {
            try {
                byte[] data = download(source.getUrl());
                GiftVersion version = loader.parseConfig(new ByteArrayInputStream(data), "UTF-8");
                File file = new File(CONFIG.getDbFile());
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                GiftPrefs.saveConfig(version);
                AdSettings.setIntervalFromPlay(version);
                result.getGifts().addAll(GiftDao.getInstance().queryGifts(CONFIG.getDbFile(), version.getVersion()));
                // The show counters go on while the version stays the same.
                if (String.valueOf(version.getVersion()).equals(GiftPrefs.getVersion())) {
                    GiftPrefs.restoreShowStates(result.getConfigs());
                }
                GiftPrefs.saveShowStates(version.getVersion(), result.getConfigs());
                return result;
            } catch (Exception e) {
                // this place did not answer: the next one is asked
            }
        }
        return result;
    }

    /**
     * A reload the wall asks for: the config again from the server.
     */
    public static GiftResult loadServerGifts() {
        return loadNetGifts();
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(in, out);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}

package database;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader of the cross-promotion service's gift database: the service is not
 * rebuilt, so the database holds no gift of any version.
 */
public class GiftDao {
    private static final GiftDao INSTANCE = new GiftDao();

    public static GiftDao getInstance() {
        return INSTANCE;
    }

    public List<GiftEntity> queryGifts(String dbFile, String version) {
        return new ArrayList<>();
    }
}

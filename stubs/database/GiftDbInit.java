package database;

import java.io.File;

/**
 * Stand-in for the set-up of the cross-promotion service's gift database: there is no database to
 * unpack; only its folder is made.
 */
public class GiftDbInit {
    public static void init(String dbFile, String dbDir) {
        if (dbDir != null) {
            new File(dbDir).mkdirs();
        }
    }
}

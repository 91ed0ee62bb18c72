package database;

import java.io.File;

/**
 * Sets up the gift database's place: its folder is made.
 */
public class GiftDbInit {
    public static void init(String dbFile, String dbDir) {
        if (dbDir != null) {
            new File(dbDir).mkdirs();
        }
    }
}

/*
 * Closes a cursor and a database in one call and swallows any exception, so cleanup code needs no
 * try block of its own.
 */
package util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {

    /**
     * Closes either argument quietly; null is skipped.
     */
    public static void close(Cursor cursor, SQLiteDatabase database) {
        try {
            if (cursor != null) {
                cursor.close();
            }
            // The database is reached only if closing the cursor did not throw.
            if (database != null) {
                database.close();
            }
        } catch (Exception ignored) {
        }
    }
}

package app.util;

import java.util.List;

/**
 * Null-safe list checks.
 */
public class ListUtils {

    /**
     * The list's size, 0 for null.
     */
    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * True for null or an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return getSize(list) == 0;
    }
}

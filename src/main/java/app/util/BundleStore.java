package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects between screens, and over a state save, in memory by key, for objects too big or
 * not fit for a Bundle.
 */
public class BundleStore {

    private static final Map<String, Object> STORE = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        STORE.put(key, value);
    }

    /**
     * The object under key, or null; with remove it is taken out of the store.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? STORE.remove(key) : STORE.get(key);
    }
}

/*
 * Wraps one private SharedPreferences file of the application, opened by name in the constructor.
 * Reads return the caller's default when the key is absent. Every write goes through an editor
 * finished with apply, so the change is seen in memory at once and saved to disk afterwards.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

/**
 * A named preferences file of the application.
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(String name) {
        prefs = AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Writes all values in one go. Integer, Long, Boolean, Float and String values are kept as
     * such; a null value removes its key.
     */
    public void putAll(Map<String, Object> values) {
        // One editor serves all entries, so they are stored together by a single apply instead of
        // one write per key.
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Any other type is kept as its toString text, so a Double 1.5 comes back from
                // getString as "1.5", not as a number.
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }

    public void remove(String... keys) {
        // All keys share one editor and one apply; an empty argument list applies an edit that
        // changes nothing.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}

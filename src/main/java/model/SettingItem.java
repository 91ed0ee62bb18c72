package model;

/**
 * One row of a list-style settings screen: its title, the value shown under it (read again by
 * refreshValue), what a tap does, and whether the row is to be pointed out when the screen shows.
 */
public class SettingItem {
    public final String title;
    private final ValueSource source;
    public final Runnable action;
    public String value;
    public boolean highlighted;

    public SettingItem(String title, ValueSource source, Runnable action) {
        this.title = title;
        this.source = source;
        this.action = action;
        refreshValue();
    }

    public void refreshValue() {
        value = source == null ? null : source.read();
    }

    /**
     * Reads a setting's current value as the row shows it.
     */
    public interface ValueSource {
        String read();
    }
}

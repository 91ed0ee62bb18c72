package gift;

/**
 * How the gifts of one place of the app (the wall, the rate dialog, the list, ...) take turns:
 * the index of the next gift to show, how often gifts were shown there and how many showings are
 * allowed. A new config starts from the defaults of its place.
 */
public class GiftConfig {

    /** The first gift is shown first. */
    public static final int DEFAULT_START_INDEX = 0;
    /** Nothing has been shown yet. */
    public static final int DEFAULT_SHOW_COUNT = 0;
    /** 0: the showings are not limited. */
    public static final int DEFAULT_SHOW_LIMIT = 0;

    private final String name;
    private int startIndex;
    private int showCount;
    private int showLimit;

    private GiftConfig(String name) {
        this.name = name;
        this.startIndex = getDefaultStartIndex(name);
        this.showCount = getDefaultShowCount(name);
        this.showLimit = getDefaultShowLimit(name);
    }

    public static GiftConfig create(String name) {
        return new GiftConfig(name);
    }

    public static int getDefaultStartIndex(String name) {
        return DEFAULT_START_INDEX;
    }

    public static int getDefaultShowCount(String name) {
        return DEFAULT_SHOW_COUNT;
    }

    public static int getDefaultShowLimit(String name) {
        return DEFAULT_SHOW_LIMIT;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }

    @Override
    public String toString() {
        return "GiftConfig{" + name + ", startIndex=" + startIndex + ", showCount=" + showCount
                + ", showLimit=" + showLimit + '}';
    }
}

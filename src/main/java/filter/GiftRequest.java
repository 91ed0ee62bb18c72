package filter;

/**
 * What a caller asks of the gift to be picked for it: whether the gift must be one the user has
 * not seen yet (not read).
 */
public class GiftRequest {
    private final boolean unreadOnly;

    public GiftRequest(boolean unreadOnly) {
        this.unreadOnly = unreadOnly;
    }

    public boolean isUnreadOnly() {
        return unreadOnly;
    }
}

package listener;

import com.prisario.appwall.GiftEntity;

/**
 * Told which gift was picked to be shown.
 */
public interface GiftListener {
    void onGiftSelected(GiftEntity gift);
}

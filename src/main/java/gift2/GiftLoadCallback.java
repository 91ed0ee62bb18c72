package gift2;

import gift.GiftResult;

/**
 * Told when a gift load starts and ends; {@code from} is 1 for a network load and 0 for a local
 * one.
 */
public interface GiftLoadCallback {
    void onGiftLoadBegin(int from);

    void onGiftLoadEnd(int from, GiftResult giftResult);
}

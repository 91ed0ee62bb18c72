package com.prisario.appwall.data;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * The gifts the app wall shows together, in their order.
 */
public class GiftCategory {
    private final List<GiftEntity> giftList;

    public GiftCategory(List<GiftEntity> giftList) {
        this.giftList = giftList;
    }

    public List<GiftEntity> getGiftList() {
        return giftList;
    }
}

package app.gift2;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * Works over the gift list and makes a result from it (a filtered list, a count...).
 */
public interface ItemProcessor<T> {
    T process(List<GiftEntity> list);
}

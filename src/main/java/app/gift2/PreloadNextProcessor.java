package app.gift2;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import validate.GiftValidator;

/**
 * Picks the gifts whose posters are to be loaded ahead: the next available gift after the given one
 * (going round to the start of the list), preceded by the given gift itself when asked.
 */
public class PreloadNextProcessor implements ItemProcessor<List<GiftEntity>> {
    private final GiftEntity gift;
    private final boolean containsSelf;

    public PreloadNextProcessor(GiftEntity gift, boolean containsSelf) {
        this.gift = gift;
        this.containsSelf = containsSelf;
    }

    @Override
    public List<GiftEntity> process(List<GiftEntity> list) {
        List<GiftEntity> result = new ArrayList<>();
        if (containsSelf && gift != null) {
            result.add(gift);
        }
        int size = list.size();
        int start = list.indexOf(gift);
        for (int i = 1; i <= size; i++) {
            GiftEntity next = list.get((start + i + size) % size);
            if (!next.equals(gift) && GiftValidator.isAvailable(next)) {
                result.add(next);
                break;
            }
        }
        return result;
    }
}

package validate;

import com.prisario.appwall.GiftEntity;

/**
 * Whether a gift may be offered: it is neither installed already nor hidden.
 */
public class GiftValidator {
    public static boolean isAvailable(GiftEntity gift) {
        return gift != null && !gift.isInstalled() && !gift.isHidden();
    }
}

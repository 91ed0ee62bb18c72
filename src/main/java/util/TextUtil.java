package util;

import android.text.TextUtils;

public class TextUtil {

    /**
     * Equal strings, two nulls included.
     */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}

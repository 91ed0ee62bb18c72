package util;

import android.content.Context;

public class ResourceColorUtils {

    /**
     * True when the context's resources are in Chinese.
     */
    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}

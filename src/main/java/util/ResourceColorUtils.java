package util;

import android.content.Context;
import android.view.View;

public class ResourceColorUtils {

    /**
     * True when the context's resources are in Chinese.
     */
    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * True when the context's locale is written right to left.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}

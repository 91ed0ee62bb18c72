/*
 * Decides whether the privacy consent bar is needed, and shows it. shouldShow is true when the
 * device counts as in-region and consent has not been stored. isAgreed and setAgreed share one
 * preferences file and key, so the bottom view's agree click makes later shouldShow calls return
 * false. show builds a PrivacyPolicyBuilder from its arguments and hands it to showWithConfig,
 * which creates and attaches the bottom view.
 */
package privacy.policy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.DebugConfig;
import util.ResourceColorUtils;
import util.ToastUtils;

public class PrivacyPolicyHelper {
    /**
     * ISO three-letter country codes, matched against the uppercased getISO3Country of the default
     * locale.
     */
    private static final String[] COUNTRY_CODES = new String[]{
            "DEU", // 德国
            "NLD", // 荷兰
            "BEL", // 比利时
            "LUX", // 卢森堡
            "FRA", // 法国
            "ITA", // 意大利
            "DNK", // 丹麦
            "IRL", // 爱尔兰
            "GRC", // 希腊
            "ESP", // 西班牙
            "PRT", // 葡萄牙
            "SWE", // 瑞典
            "FIN", // 芬兰
            "AUT", // 奥地利
            "CYP", // 塞浦路斯
            "EST", // 爱沙尼亚
            "LVA",  //拉脱维亚
            "LTU", // 立陶宛
            "POL", // 波兰
            "CZE", // 捷克
            "SVK", // 斯洛伐克
            "SVN", // 斯洛文尼亚
            "HUN", // 匈牙利
            "MLT", // 马耳他
            "ROU", //罗马尼亚
            "BGR", // 保加利亚
            "HRV", //克罗地亚
            "CHE" // 瑞士
    };

    public static boolean shouldShow(Context context) {
        return isEuRegion(context) && !isAgreed(context);
    }

    /**
     * 判断地区是否属于欧洲，注意需要展示隐私政策
     */
    public static boolean isEuRegion(Context context) {
        // When ResourceColorUtils.isChinese reports true, the country list is not consulted.
        if (ResourceColorUtils.isChinese(context)) return true;

        String iso = null;
        // getISO3Country throws MissingResourceException when no three-letter code exists; the
        // exception is logged and the method returns false.
        try {
            iso = Locale.getDefault().getISO3Country().toUpperCase();
        } catch (Exception e) {
            DebugConfig.logError("PrivacyPolicyHelper", e);
        }

        if (iso != null) {
            List<String> countries = Arrays.asList(COUNTRY_CODES);
            return countries.contains(iso);
        }

        return false;
    }

    /**
     * 是否已经同意
     */
    public static boolean isAgreed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
        return preferences.getBoolean("preference_privacy_agree", false);
    }

    /**
     * 设置同意
     */
    public static void setAgreed(Context context, boolean agree) {
        SharedPreferences preferences = context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously but updates the in-memory value at once, so isAgreed
        // sees the new value right away.
        preferences.edit().putBoolean("preference_privacy_agree", agree).apply();
    }

    public static void show(Activity activity, ViewGroup container, boolean dark, int color, PrivacyPolicyCallback callback) {
        showWithConfig(activity, new PrivacyPolicyBuilder()
                .setContainer(container).setDark(dark).setColor(color).setCallback(callback));
    }

    public static void showWithConfig(Activity activity, PrivacyPolicyBuilder builder) {
        // With CHECK_CONFIG on, an invalid policy info only shows a warning toast; the bar is
        // still shown.
        if (DebugConfig.CHECK_CONFIG && builder.getCallback() != null
                && !builder.getCallback().getInfo().isValid())
            ToastUtils.showToast(activity, "隐私政策配置有误!");

        PrivacyPolicyBottomView view = new PrivacyPolicyBottomView(activity, builder);
        view.show();
    }
}

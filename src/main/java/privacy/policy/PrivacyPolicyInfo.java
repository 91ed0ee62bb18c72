/*
 * Carries the content for the policy screen: icon, name, background, colors, and per-language URLs
 * and HTML file names. getUrl and getHtmlPath pick the Chinese variant when the application exists
 * and ResourceColorUtils.isChinese reports true, and the English one otherwise. Setters return
 * this so calls can be chained.
 */
package privacy.policy;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import util.AppContext;
import util.ResourceColorUtils;

public class PrivacyPolicyInfo {
    private Drawable icon;
    private String name;
    private Drawable background;
    private int textColor = Color.WHITE;
    private int dimColor = 0xDE000000;
    private String urlEn;
    private String urlCn;

    private String htmlEn = "AppPrivacy.html";
    private String htmlCn = "AppPrivacy_cn.html";

    public Drawable getIcon() {
        return icon;
    }

    public int getDimColor() {
        return dimColor;
    }

    /**
     * If AppContext has no application yet, the English file name is returned.
     */
    public String getHtmlPath() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null && ResourceColorUtils.isChinese(application))
            return htmlCn;
        else
            return htmlEn;
    }

    public String getUrl() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null && ResourceColorUtils.isChinese(application))
            return urlCn;
        else
            return urlEn;
    }

    public String getName() {
        return name;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * True only when both HTML names still hold their defaults and both URLs are set; setting only
     * the English URL leaves it false.
     */
    public boolean isValid() {
        return "AppPrivacy.html".equals(htmlEn)
                && "AppPrivacy_cn.html".equals(htmlCn)
                && urlEn != null && urlCn != null;
    }

    public PrivacyPolicyInfo setHtmlCn(String htmlCn) {
        this.htmlCn = htmlCn;
        return this;
    }

    public PrivacyPolicyInfo setHtmlEn(String htmlEn) {
        this.htmlEn = htmlEn;
        return this;
    }

    public PrivacyPolicyInfo setUrlEn(String urlEn) {
        this.urlEn = urlEn;
        return this;
    }

    public PrivacyPolicyInfo setUrlCn(String urlCn) {
        this.urlCn = urlCn;
        return this;
    }
}

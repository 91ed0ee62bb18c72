package language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language of the app: English when the user's English switch is on (asked through the
 * callback each time, so a change applies at once), the system's language otherwise.
 */
public class LanguageHelper {

    /**
     * Says whether the English switch is on.
     */
    public interface LocaleCallback {
        boolean isEnglish();
    }

    private static LocaleCallback callback;

    public static void setCallback(LocaleCallback localeCallback) {
        callback = localeCallback;
    }

    /**
     * The locale the app shows its texts in.
     */
    public static Locale getLocale() {
        if (callback != null && callback.isEnglish()) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Puts the app's locale into the configuration of the context and of its application, so the
     * texts loaded from then on are in that language.
     */
    public static void applyLanguage(Context context) {
        apply(context.getResources());
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext.getResources() != context.getResources()) {
            apply(appContext.getResources());
        }
    }

    /**
     * The system configuration changed (e.g. the system language): the app's locale is applied
     * again over it.
     */
    public static void updateConfiguration(Context context, Configuration newConfig) {
        applyLanguage(context);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources) {
        Locale locale = getLocale();
        Configuration configuration = resources.getConfiguration();
        if (!locale.equals(configuration.locale)) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}

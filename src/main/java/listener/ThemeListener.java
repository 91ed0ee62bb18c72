package listener;

import androidx.appcompat.app.AppCompatDelegate;

import theme.ThemeManager;

/**
 * The app's reaction to theme changes: the AppCompat default night mode follows the browser's
 * night mode, so every screen and dialog inflated afterwards takes the matching resources.
 */
public class ThemeListener implements ThemeManager.ThemeListener {

    @Override
    public void onThemeChanged() {
        AppCompatDelegate.setDefaultNightMode(ThemeManager.getInstance().isNightMode()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}

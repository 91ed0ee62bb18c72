package listener;

import app.find.WebViewController;
import config.AppConfig;

/**
 * The app's reaction to changed defaults: the open tabs take the settings again, so a setting the
 * user never set follows its new default.
 */
public class AppConfigListener implements AppConfig.ConfigListener {

    @Override
    public void onConfigChanged(AppConfig.Config config) {
        WebViewController.getInstance().applySettings();
    }
}

package com.prisario.browser.activity;

import app.prefs.AppPrefs;

/**
 * The app as the tests start it (robolectric.properties): the upgrade restore that its start runs
 * in the background is waited for, so that it cannot overwrite the settings a test sets next.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        // The restore's last step sets this mark.
        try {
            for (int i = 0; i < 1500 && !AppPrefs.getInstance().getBoolean("prisario_restore_bookmark", false); i++) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Application subclass that runs startup work after the base initialization and installs a context
 * helper once the base context is attached. On configuration changes it reapplies language, app
 * setup and night mode before passing the change on. clearAppData resets saved config flags,
 * deletes the app's folder under the browser base path and empties the app context holder. While
 * the download service runs, clearAppData also sends it a command.
 */
package com.prisario.browser.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.android.webviewlib.service.DownloadService;
import com.prisario.base.activity.BApplication;

import util.AppContext;
import util.FileUtil;

import java.io.File;

import support.ContextHelper;

import config.AppConfig;

import setup.AppInitializer;
import v7.BrowserSettingUtils;

import startup.StartupTask;
import theme.ThemeManager;
import language.LanguageHelper;

public class MyApplication extends BApplication {
    @Override
    public void initialize(Application application) {
        super.initialize(application);
        new StartupTask().run(application);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the helper sees this application with its base
        // context already set.
        ContextHelper.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Language and app setup are refreshed first, then night mode is taken from the uiMode
        // night bits, and the change reaches super only at the end.
        LanguageHelper.updateConfiguration(this, newConfig);
        AppInitializer.refresh(getApplicationContext());
        // 跟随系统进行切换变化
        ThemeManager.getInstance().applyNightMode(this, newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK, true);
        super.onConfigurationChanged(newConfig);
    }

    public static void clearAppData() {
        AppConfig.getInstance().getConfig().initialized = false;
        AppConfig.getInstance().getConfig().configured = false;
        AppConfig.getInstance().getConfig().selectedIndex = -1;
        // The folder removed is basePath, then the package name, then a slash; for example,
        // package a.b gives basePath + "a.b/".
        FileUtil.deleteRecursively(new File(BrowserSettingUtils.basePath + AppContext.getInstance().getApplication().getPackageName() + "/"));

        // The application is taken before clear() empties the holder, and only used when non-null.
        Application application = AppContext.getInstance().getApplication();
        AppContext.getInstance().clear();

        // The command goes only to a running service, and only when an application was captured
        // before the holder was cleared.
        if (DownloadService.isRunning()) {
            if (application != null) {
                DownloadService.sendCommand(application, null, null);
            }
        }
    }
}

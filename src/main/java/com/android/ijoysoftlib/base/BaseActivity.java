package com.android.ijoysoftlib.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import task.TaskRunner;

import language.LanguageHelper;
import theme.ThemeManager;
import util.AppContext;
import util.DisplayUtils;

/**
 * Base of the program's screens, over BBaseActivity: before the layout is set it applies the app's
 * language and the theme (applyTheme), and once the screen's views are set up the window settings
 * (applyWindowSettings).
 */
public abstract class BaseActivity extends BBaseActivity {

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanguageHelper.applyLanguage(this);
        applyTheme();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        applyWindowSettings();
    }

    /**
     * Day or night resources, as the theme's night mode says.
     */
    public void applyTheme() {
        getDelegate().setLocalNightMode(ThemeManager.getInstance().isNightMode()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    protected void applyWindowSettings() {
        setFullScreen(isFullScreen());
    }

    /**
     * Hides the status bar in full screen, and lays the screen out again for it.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        refreshSystemUi();
    }

    /**
     * 1 locks the screen in portrait; any other value lets it follow the sensor.
     */
    public void setScreenOrientationStyle(int style) {
        setRequestedOrientation(style == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Builds the screen again, fading between the two.
     */
    public void restartWithAnimation() {
        recreate();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Hook: the screen that is itself the way into the app returns true, so it is never sent to the
     * welcome screen.
     */
    protected boolean skipWelcomeCheck() {
        return false;
    }

    /**
     * Hook: screens with a side drawer that may be opened return true.
     */
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Records the application for the process, the first time a screen comes up without it.
     */
    public void initApplication(Application application) {
        AppContext.getInstance().init(application);
    }

    private final List<TaskRunner.Task> postponed = new ArrayList<>();

    /**
     * Runs the task now while the screen is in front, else when it comes to the front again; a
     * unique task replaces a waiting one of the same name.
     */
    public void runOrPostpone(TaskRunner.Task task, boolean unique) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            task.run();
            return;
        }
        if (unique) {
            for (int i = postponed.size() - 1; i >= 0; i--) {
                if (postponed.get(i).name.equals(task.name)) {
                    postponed.remove(i);
                }
            }
        }
        postponed.add(task);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        List<TaskRunner.Task> tasks = new ArrayList<>(postponed);
        postponed.clear();
        for (TaskRunner.Task task : tasks) {
            task.run();
        }
    }

    /**
     * Hook: the screen builds its views again (confirm: the user asked for it).
     */
    protected void onRecreateView(boolean confirm) {
    }
}

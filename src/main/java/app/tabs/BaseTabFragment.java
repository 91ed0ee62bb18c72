/*
 * Ties the tab screens to theme changes: instances register with ThemeManager in onCreate and
 * unregister in onDestroy, and both theme broadcasts and the initial initTheme call end in
 * refreshTabs, which reapplies the current theme to rootView. Full-screen changes reread a stored
 * preference and pass it to applyFullScreen.
 */
package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.base.DataRefresher;

import app.prefs.AppPrefs;

import theme.ThemeManager;

public abstract class BaseTabFragment extends DataRefresher implements ThemeManager.ThemeListener
{

    @Override
    public void onThemeChanged()
    {
        // An exception thrown while reapplying the theme is caught and dropped here, so it is not
        // passed back to ThemeManager's broadcast.
        try
        {
            refreshTabs();
        } catch (Exception e)
        {
        }
    }

    @Override
    protected void initTheme()
    {
        refreshTabs();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState)
    {

    }

    @Override
    public void onFullScreenChanged()
    {
        applyFullScreen(rootView, AppPrefs.getInstance()
                .getBoolean("prisario_is_full_sceen", false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate; removeListener runs in onDestroy.
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy()
    {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void refreshTabs()
    {
        ThemeManager.getInstance().applyTheme(rootView);
    }
}

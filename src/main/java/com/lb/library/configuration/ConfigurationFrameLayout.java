/*
 * Keeps one ConfigurationChangeListener and calls it after the FrameLayout has handled the change;
 * a new listener replaces the old one, and null turns the reports off. Unlike its sibling layouts
 * it has no (Context, AttributeSet) constructor, so subclasses such as TranslucentBarFrameLayout
 * pass attributes through the three-argument one.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import android.widget.FrameLayout;

import config.ConfigurationChangeListener;

/**
 * A FrameLayout that tells its listener of each configuration change it receives.
 */
public class ConfigurationFrameLayout extends FrameLayout {
    private ConfigurationChangeListener listener;

    public ConfigurationFrameLayout(Context context) {
        super(context);
    }

    public ConfigurationFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(ConfigurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}

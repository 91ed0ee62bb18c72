/*
 * Keeps one ConfigurationChangeListener, replaced by each call to the setter, and hands it each
 * new Configuration after the LinearLayout's own onConfigurationChanged has run. The three
 * constructors let it be made in code or inflated from a layout, with or without a default style
 * attribute.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import android.widget.LinearLayout;

import config.ConfigurationChangeListener;

/**
 * A LinearLayout that tells its listener of each configuration change it receives.
 */
public class ConfigurationLinearLayout extends LinearLayout {
    private ConfigurationChangeListener listener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(ConfigurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null listener means the change goes no further than the layout.
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}

/*
 * Holds at most one ConfigurationChangeListener; setting another replaces it and setting null
 * stops the reports. The listener is called only after super.onConfigurationChanged has returned,
 * so the ConstraintLayout has already handled the change before the listener runs.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import config.ConfigurationChangeListener;

/**
 * A ConstraintLayout that tells its listener of each configuration change it receives.
 */
public class ConfigurationConstraintLayout extends ConstraintLayout {
    /**
     * Null until the setter is called, and it may be set back to null.
     */
    private ConfigurationChangeListener listener;

    public ConfigurationConstraintLayout(Context context) {
        super(context);
    }

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(ConfigurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a listener the change is handled only by the layout itself.
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}

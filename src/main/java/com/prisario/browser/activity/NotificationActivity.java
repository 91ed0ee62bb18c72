/*
 * Lets the user turn a notification on or off and pick a weather or search type, saving both to
 * AppPrefs. After each saved change, an AnimationEvent is posted on the default EventBus. The type
 * rows are visible only while the switch is on, and the indicators mirror the stored type.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import event.AnimationEvent;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.prefs.AppPrefs;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import ads.InterstitialAds;

import org.greenrobot.eventbus.EventBus;

public class NotificationActivity extends WebBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Toolbar toolbar;
    private AppCompatImageView weatherIndicator;
    private AppCompatImageView searchIndicator;
    private ViewGroup typeLayout;

    /**
     * Posts an AnimationEvent with null data and code 102 on the default EventBus; this is called
     * after every change the user saves here.
     */
    private void postNotification() {
        AnimationEvent animationEvent = new AnimationEvent();
        animationEvent.setData(null, 102);
        EventBus.getDefault().post(animationEvent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.notification_weather).setOnClickListener(this);
        findViewById(R.id.notification_search).setOnClickListener(this);
        SwitchCompat notification_switch = (SwitchCompat) findViewById(R.id.notification_on_off);
        // The listener is attached before setChecked below, so that programmatic change also
        // reaches onCheckedChanged.
        notification_switch.setOnCheckedChangeListener(this);

        typeLayout = (ViewGroup) findViewById(R.id.notification_type_layout);
        weatherIndicator = (AppCompatImageView) findViewById(R.id.notification_weather_indicator);
        searchIndicator = (AppCompatImageView) findViewById(R.id.notification_search_indicator);
        boolean onOff = AppPrefs.getInstance().getBoolean("prisario_notification_on_off", false);
        notification_switch.setChecked(onOff);
        typeLayout.setVisibility(onOff ? View.VISIBLE : View.GONE);
        // Type 0 shows the weather indicator; any other stored value shows the search indicator
        // instead.
        int type = AppPrefs.getInstance().getInt("prisario_notification_type", 0);
        weatherIndicator.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        searchIndicator.setVisibility(type == 0 ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes the user did not press, such as the initial setChecked, so loading the
        // screen neither rewrites the preference nor posts an event.
        if (!buttonView.isPressed()) {
            return;
        }
        if (buttonView.getId() == R.id.notification_on_off) {
            AppPrefs.getInstance().putBoolean("prisario_notification_on_off", isChecked);
            typeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            postNotification();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_weather:
                AppPrefs.getInstance().putInt("prisario_notification_type", 0);
                weatherIndicator.setVisibility(View.VISIBLE);
                searchIndicator.setVisibility(View.GONE);
                break;
            case R.id.notification_search:
                AppPrefs.getInstance().putInt("prisario_notification_type", 1);
                weatherIndicator.setVisibility(View.GONE);
                searchIndicator.setVisibility(View.VISIBLE);
                break;
            // Clicks from other views return early, so they save nothing and post no event.
            default:
                return;
        }
        postNotification();
    }
}

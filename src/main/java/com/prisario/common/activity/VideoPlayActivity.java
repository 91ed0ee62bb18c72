/*
 * Hosts a web view that plays a single video URL. launch puts the URL in the intent as
 * "video_url", and initView reads it back and loads it after marking the view as not a home page.
 */
package com.prisario.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import util.WindowStyler;

public class VideoPlayActivity extends WebBaseActivity {

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("video_url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Turns off the light status bar style for this screen.
        WindowStyler.setLightStatusBar(this, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CustomWebView customWebView = findViewById(R.id.web_view);
        // This view opens straight on the video, with no home page to wait for.
        customWebView.setNotHomepage(true);
        customWebView.loadUrl(getIntent().getStringExtra("video_url"));
    }

    /**
     * Empty override, so the base class theming does not run on this screen.
     */
    @Override
    public void applyTheme() {

    }
}

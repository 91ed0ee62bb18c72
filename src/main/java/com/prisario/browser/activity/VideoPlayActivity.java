/*
 * Plays a video by loading the address passed as the video_url extra into the layout's
 * CustomWebView, with a transparent status bar and a toolbar whose navigation icon goes back.
 */
package com.prisario.browser.activity;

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

    /**
     * Only shown way to set the extra; a launch without it passes null to loadUrl.
     */
    public static void start(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("video_url", videoUrl);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        WindowStyler.setStatusBarTransparent(this, false);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((CustomWebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("video_url"));
    }

    /**
     * No super call, so the base class's system bar update is skipped and the status bar keeps the
     * setting from initView.
     */
    @Override
    public void updateSystemBars() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }
}

/*
 * Broadcast receiver that relays media control actions to the web view currently tracked for audio
 * playback. The seek back and seek forward actions run a seek script built with -15 or 15. The
 * toggle action evaluates a script and parses its string result as an integer. On API 26 and
 * later, that integer becomes picture-in-picture params for the current activity when it is a
 * MainActivity. parseIntSafe strips one pair of surrounding double quotes from the script result
 * and falls back to 0.
 */
package com.prisario.browser.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;

import pip.FloatWindowSupport;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import util.AppContext;
import util.DebugConfig;

import media.AudioPlaybackManager;

/**
 * 全屏广播接收器
 */
public class BridgeFullReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CustomWebView webView = AudioPlaybackManager.getInstance().getCurrentWebView();
        // With no current web view the broadcast is dropped before its action is even read.
        if (webView == null) {
            return;
        }
        String action = intent.getAction();
        DebugConfig.log("WanKaiLog", "Action:" + action);
        if (FloatWindowSupport.ACTION_SEEK_BACK.equals(action)) {
            webView.runJavascript(FloatWindowSupport.buildSeekScript(context, -15));
        } else if (FloatWindowSupport.ACTION_TOGGLE.equals(action)) {
            // 脚本返回值用于更新画中画参数
            webView.evaluateJavascript(FloatWindowSupport.buildToggleScript(context), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // setPictureInPictureParams exists only from API 26 (O), so older devices
                    // ignore the script result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Activity activity = AppContext.getInstance().getCurrentActivity();
                        if (activity instanceof MainActivity) {
                            activity.setPictureInPictureParams(buildPipParams(activity, value));
                        }
                    }
                }
            });
        } else if (FloatWindowSupport.ACTION_SEEK_FORWARD.equals(action)) {
            webView.runJavascript(FloatWindowSupport.buildSeekScript(context, 15));
        }
    }

    /**
     * For example, "\"3\"" becomes 3 and "7" becomes 7, while "null", "abc" and "\"\"" all become
     * 0; a lone quote character is kept because the length must exceed 1.
     */
    public static int parseIntSafe(String raw) {
        String s = raw;
        if (s.length() > 1 && s.charAt(0) == s.charAt(s.length() - 1) && s.charAt(0) == '"') {
            s = s.substring(1, s.length() - 1);
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception ignored) {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static PictureInPictureParams buildPipParams(Context context, String raw) {
        return FloatWindowSupport.createPipParams(context, parseIntSafe(raw));
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static PictureInPictureParams.Builder buildPipParamsBuilder(Context context, String raw) {
        return FloatWindowSupport.createPipParamsBuilder(context, parseIntSafe(raw));
    }
}

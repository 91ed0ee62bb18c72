/*
 * Shows a privacy policy page in a WebView that fills the activity. open puts the info's URL into
 * the launch intent under the key "url", and onCreate reads that extra back and loads it.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import privacy.policy.PrivacyPolicyInfo;

/**
 * Shows the privacy policy page of the info it is opened with.
 */
public class PrivacyPolicyActivity extends Activity {

    public static void open(Activity activity, PrivacyPolicyInfo info) {
        // The "url" key must stay the same as the one onCreate reads, or the page gets no address.
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class).putExtra("url", info.getUrl()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

/*
 * Opens the welcome screen under a German default locale, clicks the first link in the consent
 * text, and checks that the policy page loads the expected URL in its WebView.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.view.ViewGroup;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.prisario.browser.activity.MainScreens;
import com.prisario.privacy.PrivacyPolicyActivity;

import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {
    /**
     * Captured when the test object is created and restored in tearDown, so the German default
     * does not leak into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void theConsentLinkOpensThePolicyPage() throws Exception {
        // The expected policy URL below is checked under this locale.
        Locale.setDefault(Locale.GERMANY);
        MainScreens.reset();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView text = welcome.findViewById(R.id.privacy_text);
        Spanned spanned = (Spanned) text.getText();
        // Calls the first clickable span's onClick directly, just as tapping the link would;
        // indexing throws if the text has no link.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);

        PrivacyPolicyActivity page = MainScreens.follow(welcome, PrivacyPolicyActivity.class).get();
        // The policy page puts its WebView as the first child of the content view.
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals("https://docs-alpha.example/browser/AppPrivacy.html",
                shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}

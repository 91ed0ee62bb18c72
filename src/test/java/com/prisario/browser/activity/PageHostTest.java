/*
 * Drives one page's WebChromeClient, taken from the main screen, through four features in turn:
 * the file chooser, full-screen video, the search on selected text, and the location prompt. The
 * page, its chrome client and the activity are shared by all four steps, so each step runs on the
 * state the previous ones left. For example, the URL check after the video closes confirms that
 * Back only hid the video. Nothing is reset at the end of this test.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.database.BrowserDbManager;
import app.find.WebViewController;
import com.android.webviewlib.CustomWebView;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class PageHostTest {

    @Test
    public void fileUploadFullScreenVideoSelectedTextAndLocation() throws Exception {
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "https://example.com/form");
        CustomWebView page = (CustomWebView) MainScreens.finishPage();
        WebChromeClient chrome = page.getCustomChromeClient();

        // A page's <input type=file>: the picker is asked for, and what it returns goes back to the page.
        List<Uri[]> picked = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // picked::add serves as the ValueCallback<Uri[]>, so whatever array the chrome client
        // delivers ends up in picked.
        chrome.onShowFileChooser(page, picked::add, params);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The request code is pinned to 202; receiveResult replays the result against this same
        // recorded start.
        assertEquals(202, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
        assertEquals("content://pics/1", picked.get(0)[0].toString());

        // Full-screen video covers the screen until Back.
        boolean[] hidden = {false};
        View video = new View(main);
        // A one-element array lets the lambda record the hide call, since a lambda can capture
        // only effectively final locals.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.getParent() != null);
        // Back must close the custom view, which runs its callback and detaches it, rather than
        // navigate; the URL check below shows the page stayed.
        main.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(null, video.getParent());
        assertEquals("https://example.com/form", page.getUrl());

        // "Search" on selected text: it opens as a search in a new tab.
        int tabs = WebViewController.getInstance().getViewCount();
        // The bridge is only an Object here, so its show method is looked up and called by
        // reflection.
        Object bridge = shadowOf(page).getJavascriptInterface("JSWebViewInterface");
        bridge.getClass().getMethod("show", String.class, String.class).invoke(bridge, "Get_Selected_Text", "blue whale");
        // Runs main-looper work posted by the bridge call before the tab count and the loaded URL
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tabs + 1, WebViewController.getInstance().getViewCount());
        // The space in the selected text is encoded as %20 in the query.
        assertEquals("https://www.google.com/search?q=blue%20whale", MainScreens.lastLoaded());

        // A site asking for the location: the user's answer is kept for that site.
        List<Boolean> answers = new ArrayList<>();
        // Only the allow flag is recorded, in prompt order.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        // Denying through the dialog's negative button passes false and stores mode 2 for the
        // origin.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_negative).performClick();
        assertEquals(2, BrowserDbManager.getInstance().getRequestLocationMode("https://maps.example"));
        // A second prompt for the same origin is answered from the stored choice, giving false
        // again without a dialog click; near.example is then allowed and replayed the same way,
        // hence [false, false, true, true].
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        chrome.onGeolocationPermissionsShowPrompt("https://near.example", callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://near.example", callback);
        assertEquals("[false, false, true, true]", answers.toString());
    }
}

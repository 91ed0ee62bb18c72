package media;

import com.android.webviewlib.CustomWebView;

import java.lang.ref.WeakReference;

import app.prefs.AppPrefs;

/**
 * Background playback of the page in front: while the main screen is in the background, its page
 * goes on playing only when background playback is on in the settings, otherwise it is paused.
 * The tab host tells it which web view is in front.
 */
public class AudioPlaybackManager {
    private static final AudioPlaybackManager INSTANCE = new AudioPlaybackManager();

    private static final String PAUSE_MEDIA_SCRIPT = "(function () {"
            + " var media = document.querySelectorAll('video, audio');"
            + " for (var i = 0; i < media.length; i++) { media[i].pause(); }"
            + " })();";

    private WeakReference<CustomWebView> webViewRef;

    public static AudioPlaybackManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentWebView(CustomWebView webView) {
        webViewRef = webView != null ? new WeakReference<>(webView) : null;
    }

    /**
     * The web view in front, or null when there is none (no main screen).
     */
    public CustomWebView getCurrentWebView() {
        return webViewRef != null ? webViewRef.get() : null;
    }

    /**
     * Applies the background playback setting to the page in front: background is true while
     * the main screen is hidden (behind another screen or the app in the background), and the
     * page then keeps running only if background playback is on; in front it always runs.
     */
    public void update(boolean background) {
        CustomWebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }
        int mode = AppPrefs.getInstance().getBackgroundPlaybackMode();
        if (!background || mode == AppPrefs.BACKGROUND_PLAY_AUDIO || mode == AppPrefs.BACKGROUND_PLAY_VIDEO) {
            webView.onResume();
            webView.resumeTimers();
        } else {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Stops the audio and video playing in the page in front.
     */
    public void stop() {
        CustomWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.runJavascript(PAUSE_MEDIA_SCRIPT);
        }
    }
}

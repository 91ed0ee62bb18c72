/*
 * Covers ignoring chosen kinds of certificate error across three parts. A privacy screen asks for
 * agreement before opening the kinds screen, the ticks there are stored as bit flags, and the web
 * view client decides to proceed or cancel. answer builds an SslError with the given kinds, passes
 * a handler that records which of proceed or cancel was called, and returns that word. Tear-down
 * clears the preferences so the stored flags do not reach other tests.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.android.webviewlib.CustomWebViewClient;
import com.prisario.browser.activity.IgnoreSSLErrorActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.setting.PrivacySecurityActivity;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class IgnoreSslErrorTest {

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    private static PrivacySecurityActivity tapIgnoreSslErrors() {
        // The main looper's clock is moved on one second before each visit, and each visit builds
        // a fresh privacy screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PrivacySecurityActivity privacy = Robolectric.buildActivity(PrivacySecurityActivity.class).setup().get();
        privacy.findViewById(R.id.pref_ignore_ssl_error).performClick();
        return privacy;
    }

    @Test
    public void kindsTickedAfterAgreeingAreSavedAndShownAgainWithoutAsking() {
        AppContext.getInstance().setAppStarted(true);
        PrivacySecurityActivity privacy = tapIgnoreSslErrors();
        android.app.Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.common_dialog_positive).performClick();
        // Confirming without ticking the agreement starts nothing.
        assertNull(shadowOf(privacy).getNextStartedActivity());
        agreement.findViewById(R.id.agree_layout).performClick();
        agreement.findViewById(R.id.common_dialog_positive).performClick();
        // Ticking the agreement and then confirming opens the kinds screen.
        IgnoreSSLErrorActivity kinds = MainScreens.follow(privacy, IgnoreSSLErrorActivity.class).get();
        kinds.findViewById(R.id.ssl_error_expired_layout).performClick();
        kinds.findViewById(R.id.ssl_error_mismatch_layout).performClick();
        kinds.finish();
        // The flags are read after finish. Ticking expired and mismatch stores 2 | 4, which is 6.
        assertEquals(2 | 4, AppPrefs.getInstance().getIgnoreSslErrorFlags());

        // On the second visit the kinds screen opens straight from the click, with no agreement
        // dialog in between, and shows the saved ticks.
        privacy = tapIgnoreSslErrors();
        kinds = MainScreens.follow(privacy, IgnoreSSLErrorActivity.class).get();
        assertTrue(((CheckBox) kinds.findViewById(R.id.ssl_error_expired)).isChecked());
    }

    private static String answer(CustomWebViewClient client, int... kinds) {
        // The first kind goes to the constructor and every kind is added again. Adding a kind
        // already present leaves the set as it was.
        SslError error = new SslError(kinds[0], new SslCertificate("a", "b", "c", "d"), "https://example.com/");
        for (int kind : kinds) {
            error.addError(kind);
        }
        // A one-element array lets the anonymous handler write the result. "none" remains if
        // neither method is called.
        String[] answer = {"none"};
        client.onReceivedSslError(null, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, error);
        return answer[0];
    }

    @Test
    public void onlyCertificatesWithNothingButTheTickedKindsOfErrorLoad() {
        MainScreens.openMain();
        CustomWebViewClient client = WebViewController.getInstance().getCurrentView().getCustomWebViewClient();
        // With no flags stored, any error cancels.
        assertEquals("cancel", answer(client, SslError.SSL_EXPIRED));
        AppPrefs.getInstance().setIgnoreSslErrorFlags(2 | 4);
        assertEquals("proceed", answer(client, SslError.SSL_EXPIRED));
        // The client proceeds only when every error on the certificate is among the ticked kinds.
        // A single unticked kind, as in the last case, cancels.
        assertEquals("proceed", answer(client, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH));
        assertEquals("cancel", answer(client, SslError.SSL_UNTRUSTED));
        assertEquals("cancel", answer(client, SslError.SSL_IDMISMATCH, SslError.SSL_UNTRUSTED));
    }
}

/*
 * Checks that the privacy banner is wanted only in some locales and only until the user agrees.
 * The tests swap the process-wide default locale, show the banner inside a plain container and tap
 * its buttons. The callback built by callback records each button press in the shared calls
 * buffer. Tear-down restores the captured locale so later tests see the usual default.
 */
package privacy.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyHelperTest {
    /**
     * Captured when the test instance is created, so tear-down can put it back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Appended to by the callback, so its text shows which callbacks ran and in what order.
     */
    private final StringBuilder calls = new StringBuilder();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private PrivacyPolicyCallback callback() {
        return new PrivacyPolicyCallback() {
            @Override
            public void onAgree() {
                calls.append("agree");
            }

            @Override
            public void onRefuse() {
                calls.append("refuse");
            }

            @Override
            public PrivacyPolicyInfo getInfo() {
                // Only the English policy URL is set.
                return new PrivacyPolicyInfo().setUrlEn("https://example.com/privacy");
            }
        };
    }

    @Test
    public void bannerShowsInEuropeUntilAgreed() {
        // With a US locale no banner is wanted; with a German locale it is.
        Locale.setDefault(Locale.US);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PrivacyPolicyHelper.shouldShow(activity));

        Locale.setDefault(Locale.GERMANY);
        assertTrue(PrivacyPolicyHelper.shouldShow(activity));
        FrameLayout container = new FrameLayout(activity);
        // The banner is added as the container's single child.
        PrivacyPolicyHelper.show(activity, container, true, 0xFF2196F3, callback());
        assertEquals(1, container.getChildCount());
        container.findViewById(ViewIds.agreeButton).performClick();

        assertEquals("agree", calls.toString());
        // Agreeing removes the banner and is remembered, so shouldShow turns false.
        assertEquals(0, container.getChildCount());
        assertFalse(PrivacyPolicyHelper.shouldShow(activity));
    }

    @Test
    public void refusingSavesNothing() {
        Locale.setDefault(Locale.FRANCE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        PrivacyPolicyHelper.show(activity, container, false, 0xFF2196F3, callback());
        container.findViewById(ViewIds.disagreeButton).performClick();
        assertEquals("refuse", calls.toString());
        // A refusal stores nothing, so the banner would be shown again.
        assertTrue(PrivacyPolicyHelper.shouldShow(activity));
    }
}

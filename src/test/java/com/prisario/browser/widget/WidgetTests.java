package com.prisario.browser.widget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widgets build their views off the main thread: waits until the host's view shows them.
 */
final class WidgetTests {

    private WidgetTests() {
    }

    static View awaitClickable(ShadowAppWidgetManager host, int widgetId, int viewId) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = host.getViewFor(widgetId).findViewById(viewId);
            if (view.hasOnClickListeners()) {
                return view;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the widget's views were not updated");
    }
}

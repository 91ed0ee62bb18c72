package com.prisario.browser.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowApplication;

import executor.BackgroundExecutor;

/**
 * Shared steps of the widget tests.
 */
final class WidgetTests {

    private WidgetTests() {
    }

    /**
     * The widgets build their views on the background executor: waits until the host's view
     * shows the update (ready) and the task that made it has finished.
     */
    static void awaitUpdate(BooleanSupplier ready) throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.getExecutor();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ready.getAsBoolean() && executor.getActiveCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the widget's update did not arrive");
    }

    /**
     * Robolectric hands a broadcast naming its receiver to every receiver whose filter matches
     * too, so the providers (all filtering the update action) would redraw each other's widgets:
     * only the named one is kept, as on a device.
     */
    static void keepOnlyProvider(Application app, Class<? extends BroadcastReceiver> provider) {
        List<BroadcastReceiver> others = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver.getClass().getName().startsWith("com.prisario.browser.widget.") && receiver.getClass() != provider) {
                others.add(receiver);
            }
        }
        for (BroadcastReceiver receiver : others) {
            app.unregisterReceiver(receiver);
        }
    }
}

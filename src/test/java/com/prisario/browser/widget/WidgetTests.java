package com.prisario.browser.widget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import executor.BackgroundExecutor;

/**
 * The widgets build their views on the background executor: waits until its tasks are done and
 * the main thread has run what they posted.
 */
final class WidgetTests {

    private WidgetTests() {
    }

    static void awaitUpdate() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.getExecutor();
        for (int i = 0; i < 500 && executor.getCompletedTaskCount() < executor.getTaskCount(); i++) {
            Thread.sleep(10);
        }
        if (executor.getCompletedTaskCount() < executor.getTaskCount()) {
            throw new AssertionError("the widget's update did not finish");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.find.WebViewController;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class TabManagerActivityTest {

    @Test
    public void tabsButtonOpensManagerWhoseAddButtonOpensANewTab() throws Exception {
        MainActivity main = MainScreens.start().get();
        assertEquals(1, WebViewController.getInstance().getViewCount());
        main.findViewById(R.id.navigation_tabs).performClick();
        TabManagerActivity manager = MainScreens.follow(main, TabManagerActivity.class).get();

        manager.findViewById(R.id.add_tab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(manager.isFinishing());
        assertEquals(2, WebViewController.getInstance().getViewCount());
    }
}

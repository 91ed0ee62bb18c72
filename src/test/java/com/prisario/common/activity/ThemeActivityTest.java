package com.prisario.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import fast.explorer.web.browser.R;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void menuOpensTheThemeScreenListingTheWallpapers() throws Exception {
        MainActivity main = MainScreens.start().get();
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change_skin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ThemeActivity themes = MainScreens.follow(main, ThemeActivity.class).get();
        for (int i = 0; i < 10; i++) {
            android.os.SystemClock.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The built-in wallpapers are listed (after the header row).
        androidx.recyclerview.widget.RecyclerView list = themes.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() >= ThemeManager.getInstance().getConfig().wallpaperNames.length
                && ThemeManager.getInstance().getConfig().wallpaperNames.length > 0);
    }
}

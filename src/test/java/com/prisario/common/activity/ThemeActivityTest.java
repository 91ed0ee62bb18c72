/*
 * Drives the theme screen reached from the main menu: the skin list fills in, tapping a wallpaper
 * or colour skin changes the current skin and the stored skin type, a custom skin can be set and
 * then deleted, and a picked picture passes through the crop screen into a new custom skin. open()
 * is the shared entry: it clicks through the menu dialog, follows the started ThemeActivity and
 * waits until the list holds every built-in wallpaper plus every saved custom skin and is laid
 * out, so view holders exist for later taps.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database2.BrowserDatabase;
import app.prefs.AppPrefs;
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

    /**
     * Requires a started main screen; the dialog read right after the menu click must be the
     * navigation menu.
     */
    private static ThemeActivity open(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change_skin).performClick();
        // Runs whatever the menu click posted before follow looks for the started theme screen.
        shadowOf(Looper.getMainLooper()).idle();
        ThemeActivity themes = MainScreens.follow(main, ThemeActivity.class).get();
        // The skin list is read off the main thread; wait until it is shown.
        RecyclerView list = themes.findViewById(R.id.recycler_view);
        // Expected item count: with 10 built-in wallpapers and 1 saved custom skin, the wait needs
        // at least 11 items.
        int skins = ThemeManager.getInstance().getConfig().wallpaperNames.length
                + BrowserDatabase.getInstance().getCustomSkins().size();
        MainScreens.waitFor(() -> list.getAdapter().getItemCount() >= skins && !list.isLayoutRequested());
        return themes;
    }

    @Test
    public void menuOpensTheThemeScreenListingTheWallpapers() throws Exception {
        ThemeActivity themes = open(MainScreens.start().get());
        // The built-in wallpapers are listed (after the header row).
        androidx.recyclerview.widget.RecyclerView list = themes.findViewById(R.id.recycler_view);
        // Also requires at least one built-in wallpaper, so an empty config cannot pass with zero
        // items.
        assertTrue(list.getAdapter().getItemCount() >= ThemeManager.getInstance().getConfig().wallpaperNames.length
                && ThemeManager.getInstance().getConfig().wallpaperNames.length > 0);
    }

    @Test
    public void chosenSkinIsSavedMarkedAndShownOnTheHomePage() throws Exception {
        ThemeManager.SkinConfig config = ThemeManager.getInstance().getConfig();
        MainActivity main = MainScreens.start().get();
        String custom = "/sdcard/Skin/1";
        // Added before open() so it is counted in the wait; the test expects it at adapter
        // position wallpaperNames.length.
        BrowserDatabase.getInstance().addCustomSkin(custom);
        ThemeActivity themes = open(main);
        ImageView wallpaper = main.findViewById(R.id.wallpaper);
        // The drawable shown now, kept so the wait below can tell when the home page swaps it.
        Drawable shown = wallpaper.getDrawable();

        // A wallpaper: its type is its place among the wallpapers; only it is marked.
        RecyclerView wallpapers = themes.findViewById(R.id.recycler_view);
        // Position 2: the skin becomes pathPrefix plus the third wallpaper name, and the stored
        // type is 2, the same index.
        tap(wallpapers, 2);
        assertEquals(config.pathPrefix + config.wallpaperNames[2], ThemeManager.getInstance().getSkin());
        assertEquals(2, AppPrefs.getInstance().getInt("prisario_skin_type", -1));
        // Every built-in wallpaper row is checked, so a stray mark on another row fails too.
        for (int i = 0; i < config.wallpaperNames.length; i++) {
            assertEquals(i == 2, holder(wallpapers, i).findViewById(R.id.select).getVisibility() == View.VISIBLE);
        }
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds, running main-thread messages
        // each round; identity comparison suffices because any new drawable is a different object.
        for (int i = 0; i < 1500 && wallpaper.getDrawable() == shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(wallpaper.getDrawable() != shown);

        // A colour skin is of the other type.
        tap(themes.findViewById(R.id.recycler_color), 1);
        assertEquals(config.pathPrefix + config.colorSkinNames[1], ThemeManager.getInstance().getSkin());
        // Colour skins come from the second list, recycler_color, and store 999 as their type
        // instead of a list index.
        assertEquals(999, AppPrefs.getInstance().getInt("prisario_skin_type", -1));

        // A picked skin set and then deleted: the default comes back.
        holder(wallpapers, config.wallpaperNames.length).performLongClick();
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(menu, themes.getString(R.string.setting_wallpaper)).performClick();
        assertEquals(custom, ThemeManager.getInstance().getSkin());
        // A second long press opens a fresh dialog, read again with getLatestDialog, to delete the
        // custom skin now in use.
        holder(wallpapers, config.wallpaperNames.length).performLongClick();
        findText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), themes.getString(R.string.delete)).performClick();
        // Deleting the skin in use brings back config.defaultSkin and defaultPosition, and the
        // database holds no custom skin afterwards.
        assertEquals(config.defaultSkin, ThemeManager.getInstance().getSkin());
        assertEquals(config.defaultPosition, AppPrefs.getInstance().getInt("prisario_skin_type", -1));
        assertTrue(BrowserDatabase.getInstance().getCustomSkins().isEmpty());
    }

    @Test
    public void pickedPictureIsCroppedIntoANewSkinListedAndInUse() throws Exception {
        // Granted on the shadow application first, so a permission check made by the pick button
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ThemeActivity themes = open(MainScreens.start().get());
        themes.findViewById(R.id.pick_image).performClick();
        Intent pick = shadowOf(themes).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 200×300 PNG is written to the cache directory and returned as the picker's result
        // through a file URI, as if the user chose it.
        ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent request = shadowOf(themes).getNextStartedActivity();
        // The result handler is expected to start the crop screen; visible() attaches its window
        // so its views can lay out.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().visible().get();
        MainScreens.waitFor(() -> crop.findViewById(R.id.crop_save).getVisibility() == View.VISIBLE);
        crop.findViewById(R.id.crop_save).performClick();
        MainScreens.waitFor(crop::isFinishing);
        // Hands the crop screen's result code and data back to the theme screen, as the system
        // would on return.
        shadowOf(themes).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        String skin = ThemeManager.getInstance().getSkin();
        // The skin now in use must be the only custom skin saved.
        assertEquals(List.of(skin), BrowserDatabase.getInstance().getCustomSkins());
        RecyclerView wallpapers = themes.findViewById(R.id.recycler_view);
        int added = ThemeManager.getInstance().getConfig().wallpaperNames.length;
        // Listed after the built-in wallpapers, marked as the one in use.
        MainScreens.waitFor(() -> wallpapers.findViewHolderForAdapterPosition(added) != null
                && holder(wallpapers, added).findViewById(R.id.select).getVisibility() == View.VISIBLE);
    }

    /**
     * Throws NullPointerException when the position has no laid-out view holder, so callers tap
     * only rows already on screen.
     */
    private static View holder(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        holder(list, position).performClick();
    }

    /**
     * Depth-first search; contentEquals compares against the TextView's CharSequence whatever its
     * class. A match inside a child group is searched for twice, once to test and once to return.
     * Null when nothing matches, and a caller's performClick then throws.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup && findText((ViewGroup) child, text) != null) {
                return findText((ViewGroup) child, text);
            }
        }
        return null;
    }
}

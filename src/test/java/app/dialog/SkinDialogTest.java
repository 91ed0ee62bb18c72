/*
 * Checks the skin dialog the main screen shows on first run. Cancelling puts back the skin set
 * before the dialog opened, a tap on a skin previews it, and picking an image goes through the
 * gallery and CropImageActivity to a skin file on disk that BrowserDatabase lists and the home
 * page draws. skinDialog takes the last shown dialog that is still showing and holds the skin
 * list, and fails the test if there is none. MainScreens.reset runs after each test and at the
 * start of the first, since ThemeManager is reached through getInstance.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.common.activity.CropImageActivity;
import fast.explorer.web.browser.R;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class SkinDialogTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    private static Dialog skinDialog() {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The loop does not stop at the first match, so the latest matching dialog wins.
            if (shown.isShowing() && shown.findViewById(R.id.skin_recycle_view) != null) {
                dialog = shown;
            }
        }
        assertNotNull("the skin dialog on the first run", dialog);
        return dialog;
    }

    @Test
    public void cancelPutsBackTheSkinChosenBeforeTheDialogOpened() throws Exception {
        MainScreens.reset();
        ThemeManager themes = ThemeManager.getInstance();
        // A skin is named by the config's path prefix plus the skin name; this one is the first
        // colour skin.
        String chosen = themes.getConfig().pathPrefix + themes.getConfig().colorSkinNames[0];
        themes.setSkin(chosen);
        // Set before openMain, which then shows the dialog that skinDialog looks for.
        themes.showSkinDialog = true;
        MainScreens.openMain();
        Dialog dialog = skinDialog();
        ((RecyclerView) dialog.findViewById(R.id.skin_recycle_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, themes.getSkin());
    }

    @Test
    public void firstRunDialogPreviewsSkinsAndCropsAPickedImageIntoTheSkin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = MainScreens.start().get();
        ThemeManager themes = ThemeManager.getInstance();
        Dialog dialog = skinDialog();
        // A tap previews the skin; picking an image instead puts the saved skin back.
        RecyclerView skins = dialog.findViewById(R.id.skin_recycle_view);
        skins.findViewHolderForAdapterPosition(1).itemView.performClick();
        // In the first-run dialog, position 1 previews wallpaperNames[1].
        assertEquals(themes.getConfig().pathPrefix + themes.getConfig().wallpaperNames[1], themes.getSkin());
        dialog.findViewById(R.id.pick_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an image restores the default skin, not the one being previewed.
        assertEquals(themes.getConfig().defaultSkin, themes.getSkin());

        // The gallery answers with a picture; the crop screen gets it and writes the skin file.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A TYPE_INT_RGB image starts all black, and fillRect covers the whole 300 by 200 area
        // with the graphics context's drawing colour; the later isDark check needs a light
        // picture.
        BufferedImage white = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 300, 200);
        ImageIO.write(white, "png", picture);
        // Delivering the gallery result makes the main screen start the crop screen with the
        // picture, which is read next as cropRequest.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(main).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().visible().get();
        // Waits until the crop screen shows its save button before pressing it.
        MainScreens.waitFor(() -> crop.findViewById(R.id.crop_save).getVisibility() == android.view.View.VISIBLE);
        crop.findViewById(R.id.crop_save).performClick();
        MainScreens.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The current drawable is kept so the last wait can tell when the home page switches to
        // the new skin.
        ImageView wallpaper = main.findViewById(R.id.wallpaper);
        Drawable shown = wallpaper.getDrawable();
        // The crop screen's result goes back to the main screen under the crop request.
        shadowOf(main).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        String skin = themes.getSkin();
        assertTrue(new File(skin).length() > 0);
        // The new skin file is the only custom skin recorded.
        assertEquals(List.of(skin), BrowserDatabase.getInstance().getCustomSkins());
        // The home page shows it, drawn as a light picture.
        assertFalse(themes.getCurrentSkin().isDark());
        MainScreens.waitFor(() -> wallpaper.getDrawable() != shown && wallpaper.getDrawable() instanceof BitmapDrawable);
    }

}

/*
 * Robolectric tests of leaving the app and of crash logging. One test leaves MainActivity through
 * the menu's exit entry and then through Back on the home page. Each time it checks that the
 * activity finishes and that AppContext no longer reports the app as started. The other test
 * throws through the default uncaught exception handler and reads back the MediaStore insert and
 * the bytes written for it.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AppExitTest {

    @Test
    public void menuExitAndBackOnTheHomePageLeaveTheApp() {
        MainActivity main = MainScreens.openMain();
        main.findViewById(R.id.navigation_menu).performClick();
        // The exit entry is in the dialog that the menu button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(AppContext.getInstance().isAppStarted());

        main = MainScreens.openMain();
        // A fresh main screen, so Back is pressed on the home page.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(AppContext.getInstance().isAppStarted());
    }

    @Test
    public void aCrashIsWrittenToTheCrashLogFile() {
        // As on a device, the public folders lie under the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The output stream for content id 1 under external files is captured in memory, so what
        // is written to that Uri can be read back.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "1"), file);

        // Calls the installed handler directly on the test thread instead of letting a thread die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // The first recorded insert is the crash file's row.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Documents/fast.explorer.web.browser/error/", values.getAsString(MediaStore.Files.FileColumns.RELATIVE_PATH));
        // The name must be Crash_ followed by digits and underscores, ending in .txt.
        assertTrue(values.getAsString(MediaStore.Files.FileColumns.DISPLAY_NAME).matches("Crash_[0-9_]+\\.txt"));
        // The file starts with the exception's class name and message.
        assertTrue(file.toString().startsWith("java.lang.IllegalStateException: boom"));
    }
}

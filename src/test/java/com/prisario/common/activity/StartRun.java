package com.prisario.common.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.prisario.browser.activity.App;

import fast.explorer.web.browser.R;

/**
 * The start command (README): runs the program under Robolectric as Android would. Robolectric
 * creates the program's Application, the one the manifest names (not the tests' TestApp); this finds the launcher activity by its
 * MAIN/LAUNCHER filter, starts it, then each activity it starts, until the main screen, printing
 * each screen's name and saving a picture of it under target/start/. Where the privacy consent is
 * shown (the locale is start.locale, de-DE by default, a region that asks for it), it taps Agree,
 * as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class)
public class StartRun {

    @Test
    public void start() throws Exception {
        Locale.setDefault(Locale.forLanguageTag(System.getProperty("start.locale", "de-DE")));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/start");
        dir.mkdirs();
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String name = activity.getClass().getName();
            System.out.println("screen " + screen + ": " + name);
            save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            View agree = activity.findViewById(R.id.privacy_agree);
            if (agree != null && agree.isShown()) {
                System.out.println("  privacy consent shown: tapping Agree");
                agree.performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}

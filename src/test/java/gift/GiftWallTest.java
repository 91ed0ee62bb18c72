/*
 * Checks the gift wall end to end against local gift and weather servers, and checks the config
 * parser and gift database directly. The first test points the app at the gift server with a
 * system property, then follows the loaded gifts through the main screen. It uses the weather
 * card's gift dialog before the weather screen, the home tile that opens the gift page, and
 * package-install broadcasts that remove installed apps from the offer. It ends by showing that a
 * destroyed main screen no longer reacts. The second test parses an inline XML config and queries
 * a file written from the same XML for two versions.
 */
package gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.common.activity.WeatherActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ads.AdSettings;
import app.gift.GiftDisplayDialog;
import app.gift3.GiftConfigLoader;
import config.LoadParams;
import database.GiftDao;
import fast.explorer.web.browser.R;
import gift2.GiftPrefs;
import giftserver.GiftServer;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class GiftWallTest {

    /**
     * Maps gifts to their package names in list order, so whole lists can be compared with
     * assertEquals.
     */
    private static List<String> packages(List<GiftEntity> gifts) {
        List<String> names = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            names.add(gift.getPackageName());
        }
        return names;
    }

    /**
     * The gift config comes from the gift server; the installed app is not offered; the weather
     * card shows a weather gift before the weather screen, until that app is installed too; the
     * home tile opens the gift page.
     */
    @Test
    public void giftsOfTheServerConfigNotInstalledReachTheWeatherCardAndTheHomeTile() throws Exception {
        GiftServer server = GiftServer.start(0, new File("stubs/giftserver"));
        // The property is set before the main screen is built, ahead of any gift loading that
        // screen starts.
        System.setProperty("gift.server.url", server.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.skyweather";
        // An installed package is registered up front, so the gift offering that app must be left
        // out of the weather gifts.
        shadowOf(app.getPackageManager()).installPackage(installed);
        WeatherServer weather = WeatherTests.startServer();
        ActivityController<MainActivity> controller = WeatherTests.mainWithSavedCity();
        MainActivity main = controller.get();
        // Gifts arrive asynchronously, so the test waits until the list is non-null and non-empty
        // before reading prefs and gifts.
        WeatherTests.await("the weather gifts", () -> main.giftEntities != null && !main.giftEntities.isEmpty());

        assertEquals("12", GiftPrefs.getVersion());
        // Six days in milliseconds: 6 × 24 × 3600 × 1000 = 518,400,000.
        assertEquals(6 * 24 * 3600 * 1000L, GiftPrefs.getInterval());
        // Ten hours in milliseconds: 10 × 3600 × 1000 = 36,000,000.
        assertEquals(10 * 3600 * 1000L, GiftPrefs.getSubInterval());
        assertEquals(2, AdSettings.getGiftDialogIntervalCount(0));
        assertEquals(4, AdSettings.getMaxClickCount());
        assertEquals(Arrays.asList("com.example.radar"), packages(main.giftEntities));

        // Tapping the weather detail shows the gift dialog first; the weather screen starts only
        // after that dialog is dismissed and the looper idled.
        main.findViewById(R.id.home_weather_detail).performClick();
        assertTrue(GiftDisplayDialog.isGiftShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeatherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The tile grid is reached as the grandparent of an item's name view, and its first child
        // is the tile tapped.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.games_ad_item_name).getParent().getParent();
        grid.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftDisplayActivity.class.getName(), page.getComponent().getClassName());
        // The page intent carries the tapped gift under "KEY_GIFT" and the other gifts, in order,
        // under "KEY_GIFT_LIST".
        assertEquals("com.example.notes", ((GiftEntity) page.getParcelableExtra("KEY_GIFT")).getPackageName());
        assertEquals(Arrays.asList("com.example.radar", "com.example.scanner"),
                packages(page.<GiftEntity>getParcelableArrayListExtra("KEY_GIFT_LIST")));
        // Announcing the weather gift's package as installed must empty the live list, because it
        // held only that package.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.radar")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.giftEntities.isEmpty());

        // The gift page is built from the exact intent the tile started, so it shows the tapped
        // gift.
        GiftDisplayActivity shown = Robolectric.buildActivity(GiftDisplayActivity.class, page).setup().get();
        assertEquals("Quick Notes", ((TextView) shown.findViewById(R.id.gift_display_title)).getText().toString());
        shown.findViewById(R.id.gift_display_download).performClick();
        // Download opens the store details URI built from the gift's package name.
        assertEquals("market://details?id=com.example.notes", shadowOf(shown).getNextStartedActivity().getDataString());

        // A closed main screen no longer hears of gift changes.
        controller.pause().stop().destroy();
        // The field is set to null so any later update by the destroyed screen would show as a
        // non-null value.
        main.giftEntities = null;
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.scanner")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.giftEntities);
        WeatherTests.stopServer(weather);
        server.stop();
    }

    /** The program's parser reads the config; the gift database gives the gifts of its version only. */
    @Test
    public void configIsParsedAndTheGiftsOfItsVersionMarkedInstalled() throws Exception {
        // The config has both Interval and Interval_h, a non-numeric SubInterval, one ad_num
        // element, and two gifts, one of them without a category.
        String xml = "<config><x><cur_ver>3</cur_ver></x><Interval>2</Interval><Interval_h>5</Interval_h>"
                + "<SubInterval>soon</SubInterval><ad_num classify=\"home\" main=\"7\" /><gifts>"
                + "<gift package=\"a.b\" category=\"weather\" /><gift package=\"c.d\" /></gifts></config>";
        GiftVersion version = new GiftConfigLoader(new LoadParams("http://127.0.0.1/", false, null, false, null, false),
                "default").parseConfig(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        assertEquals("3", version.getVersion());
        // Interval_h wins over Interval here: 5 hours is 5 × 3600 × 1000 = 18,000,000 ms.
        assertEquals(5 * 3600 * 1000L, version.getInterval());
        // The unparseable "soon" yields 12 hours, 43,200,000 ms.
        assertEquals(12 * 3600 * 1000L, version.getSubInterval());
        // One ad_num element gives one classify entry.
        assertEquals(1, version.getClassifyList().size());

        File db = File.createTempFile("gifts", ".xml");
        Files.write(db.toPath(), xml.getBytes("UTF-8"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "c.d";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // The query reads the file at that path for version "3", the cur_ver in the XML, and
        // returns both gifts in document order.
        List<GiftEntity> gifts = GiftDao.getInstance().queryGifts(db.getPath(), "3");
        assertEquals(Arrays.asList("a.b", "c.d"), packages(gifts));
        // Only "c.d" was installed, so only the second gift is marked installed.
        assertEquals(Arrays.asList(false, true), Arrays.asList(gifts.get(0).isInstalled(), gifts.get(1).isInstalled()));
        // A version that differs from the file's cur_ver yields an empty list rather than the
        // file's gifts.
        assertTrue(GiftDao.getInstance().queryGifts(db.getPath(), "4").isEmpty());
    }
}

package database;

import android.util.Xml;

import com.prisario.appwall.GiftEntity;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.packages.PackageChecker;
import util.AppContext;

/**
 * Reads the gifts of the gift database (the kept gift config): its {@code gift} elements, with
 * the attributes package, title, description, icon, poster and category, when the file is of the
 * version asked for. Each gift is marked installed as the package manager says.
 */
public class GiftDao {
    private static final GiftDao INSTANCE = new GiftDao();

    public static GiftDao getInstance() {
        return INSTANCE;
    }

    public List<GiftEntity> queryGifts(String dbFile, String version) {
        List<GiftEntity> gifts = new ArrayList<>();
        String fileVersion = null;
        try (InputStream in = new FileInputStream(dbFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("cur_ver".equals(parser.getName())) {
                    fileVersion = parser.nextText();
                } else if ("gift".equals(parser.getName())) {
                    GiftEntity gift = new GiftEntity(parser.getAttributeValue(null, "package"),
                            parser.getAttributeValue(null, "title"), parser.getAttributeValue(null, "description"),
                            parser.getAttributeValue(null, "icon"), parser.getAttributeValue(null, "poster"),
                            parser.getAttributeValue(null, "category"));
                    gift.setInstalled(PackageChecker.isInstalled(AppContext.getInstance().getContext(), gift.getPackageName()));
                    gifts.add(gift);
                }
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return version != null && version.equals(fileVersion) ? gifts : new ArrayList<>();
    }
}

package download;

import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view renders nothing: this one writes a one-part web archive of the page's
 * address where a real one writes the rendered page, and its picture of the page is a blank page.
 */
@Implements(WebView.class)
public class ArchivingWebView extends ShadowWebView {

    @Implementation
    protected void saveWebArchive(String filename) {
        String archive = "MIME-Version: 1.0\r\nContent-Type: text/html\r\nContent-Location: " + getUrl()
                + "\r\n\r\n<html><body>" + getUrl() + "</body></html>\r\n";
        try (FileOutputStream out = new FileOutputStream(filename)) {
            out.write(archive.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        picture.beginRecording(360, 1200).drawColor(Color.WHITE);
        picture.endRecording();
        return picture;
    }
}

package download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric has no PDF engine behind PdfDocument: this one counts the pages drawn and writes a
 * PDF header and trailer naming their count, where a device writes the drawn pages.
 */
@Implements(PdfDocument.class)
public class PdfEngine {
    private int pages;

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        // The page is drawn on a canvas of the host's own.
        Canvas page = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return ReflectionHelpers.callInstanceMethod(page, "getNativeCanvasWrapper");
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        pages++;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        out.write(("%PDF-1.4\n% pages: " + pages + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}

package download;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import com.lzy.okserver.model.ProgressExtra1;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import app.event.DownloadEvent;
import app.saf.DocumentFileHelper;
import executor.BackgroundExecutor;
import storage.StoragePathManager;
import util.DebugConfig;
import util.IOUtil;

/**
 * Saves the page of a web view as a PDF in the download folder and lists it with the downloads,
 * under the page's url.
 */
public class PdfSaver {

    /**
     * Draws the whole page on pages of A4 proportions as wide as the page, on the main thread,
     * then writes the file in the background. The name is the file name without ".pdf"; a
     * name the folder already holds gets a number.
     */
    public static void save(Activity activity, WebView webView, String name) {
        StoragePathManager storage = StoragePathManager.getInstance();
        String folder = storage.getFolderPath();

        // The picture holds the whole page, not only the part on screen.
        Picture picture = webView.capturePicture();
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (width <= 0 || height <= 0) {
            picture = null;
            width = Math.max(webView.getWidth(), 1);
            height = Math.max(webView.getHeight(), 1);
        }
        int pageHeight = width * 297 / 210;
        final PdfDocument document = new PdfDocument();
        int top = 0;
        int number = 1;
        do {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, pageHeight, number).create());
            Canvas canvas = page.getCanvas();
            canvas.translate(0, -top);
            if (picture != null) {
                canvas.drawPicture(picture);
            } else {
                webView.draw(canvas);
            }
            document.finishPage(page);
            top += pageHeight;
            number++;
        } while (top < height);

        final DownloadTask task = new DownloadTask();
        task.url = webView.getUrl();
        task.date = System.currentTimeMillis();
        task.key = task.url + "_" + task.date;
        task.title = name;
        task.fileName = DownloadManager2.getInstance().uniqueName(folder, name + ".pdf");
        task.folder = folder;
        task.filePath = folder + "/" + task.fileName;
        task.fileType = "application/pdf";
        ProgressExtra1 extra = new ProgressExtra1(task.key);
        extra.mMimeType = "application/pdf";
        extra.mFolderAbsolutePath = folder;
        extra.mFolderContentUri = storage.getFolderContentUri();
        task.extra = extra;

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DocumentFileHelper file = DocumentFileHelper.findDocumentFile(new File(task.filePath), true,
                        extra.mFolderAbsolutePath, extra.mFolderContentUri, extra.mMimeType);
                OutputStream out = null;
                try {
                    out = file.openOutputStream();
                    document.writeTo(out);
                    out.flush();
                } catch (IOException e) {
                    DebugConfig.logError("PdfSaver", e);
                    IOUtil.closeQuietly(out);
                    document.close();
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                IOUtil.closeQuietly(out);
                document.close();
                task.totalSize = new File(task.filePath).length();
                task.bytesSoFar = task.totalSize;
                task.progress = 1f;
                task.status = DownloadTask.STATUS_FINISH;
                DownloadManager2.getInstance().addTask(task);
                EventBus.getDefault().post(new DownloadEvent(task));
            }
        });
    }
}

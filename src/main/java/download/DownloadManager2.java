package download;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.android.webviewlib.service.DownloadService;
import com.lzy.okserver.model.ProgressExtra1;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.dialog2.MimeUtil;
import app.event.DownloadingEvent;
import app.file.DownloadRequest;
import app.saf.DocumentFileHelper;
import okhttp3.OkHttpClient;
import storage.StoragePathManager;
import util.AppContext;

/**
 * The app's own downloader. Each download is a {@link DownloadTask} driven by a
 * {@link DownloadRequest}; up to three run at once and the others wait their turn. Records live in
 * {@link DownloadRepository}, so the list survives restarts; {@link #init()} loads it at start.
 */
public class DownloadManager2 {

    /**
     * The main screen's way of asking for the storage permission a download needs.
     */
    public interface DownloadCallback {
        void requestPermission();
    }

    private static final DownloadManager2 INSTANCE = new DownloadManager2();

    private final Map<String, DownloadRequest> requests = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private DownloadCallback permissionCallback;
    private boolean initialized;

    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the saved downloads. Those that were queued or running when the app last stopped are
     * paused; the user resumes them.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        for (DownloadTask task : DownloadRepository.queryTasks()) {
            if (task.status == DownloadTask.STATUS_WAITING || task.status == DownloadTask.STATUS_LOADING) {
                task.status = DownloadTask.STATUS_PAUSE;
                DownloadRepository.update(task);
            }
            requests.put(task.key, new DownloadRequest(task, client, executor));
        }
    }

    /**
     * Sets the screen that asks for the storage permission; a newer one replaces the older.
     */
    public synchronized void addCallback(DownloadCallback callback) {
        permissionCallback = callback;
    }

    public synchronized DownloadCallback getPermissionCallback() {
        return permissionCallback;
    }

    /**
     * Every download in the list, in the order they were loaded or added.
     */
    public synchronized List<DownloadTask> getTasks() {
        List<DownloadTask> tasks = new ArrayList<>(requests.size());
        for (DownloadRequest request : requests.values()) {
            tasks.add(request.task);
        }
        return tasks;
    }

    public synchronized DownloadRequest getRequest(String key) {
        return requests.get(key);
    }

    /**
     * A download of the url, or null when there is none.
     */
    public synchronized DownloadTask getTask(String url) {
        for (DownloadRequest request : requests.values()) {
            if (request.task.url != null && request.task.url.equals(url)) {
                return request.task;
            }
        }
        return null;
    }

    /**
     * Downloads the url into the download folder. An empty name is guessed from the url, an empty
     * or match-all type from the name, and a name the folder already holds gets a number.
     */
    public void startDownload(String url, String fileName, String mimeType) {
        StoragePathManager storage = StoragePathManager.getInstance();
        String folder = storage.getFolderPath();
        if (TextUtils.isEmpty(fileName)) {
            fileName = URLUtil.guessFileName(url, null, mimeType);
        }
        if (TextUtils.isEmpty(mimeType) || "*/*".equals(mimeType)) {
            mimeType = MimeUtil.getMimeType(fileName);
        }
        DownloadTask task = new DownloadTask();
        DownloadRequest request;
        synchronized (this) {
            long time = System.currentTimeMillis();
            task.key = url + "_" + time;
            while (requests.containsKey(task.key)) {
                task.key = url + "_" + (++time);
            }
            task.url = url;
            task.fileName = uniqueName(folder, fileName);
            task.title = task.fileName;
            task.folder = folder;
            task.filePath = folder + "/" + task.fileName;
            task.fileType = MimeUtil.getMimeType(url);
            task.date = time;
            task.status = DownloadTask.STATUS_NONE;
            ProgressExtra1 extra = new ProgressExtra1(task.key);
            extra.mMimeType = mimeType;
            extra.mFolderAbsolutePath = folder;
            extra.mFolderContentUri = storage.getFolderContentUri();
            task.extra = extra;
            DownloadRepository.update(task);
            request = new DownloadRequest(task, client, executor);
            requests.put(task.key, request);
        }
        EventBus.getDefault().post(new DownloadingEvent());
        request.start();
    }

    /**
     * Adds a download made elsewhere (a saved screenshot or page) to the list as it is.
     */
    public synchronized void addTask(DownloadTask task) {
        DownloadRepository.update(task);
        requests.put(task.key, new DownloadRequest(task, client, executor));
    }

    /**
     * Adds downloads restored from the system downloader, whose records carry a title and a path
     * but no file name: the name is taken from the path.
     */
    public void addDownloadTasks(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            if (task.fileName == null && task.filePath != null) {
                task.fileName = new File(task.filePath).getName();
            }
            addTask(task);
        }
    }

    /**
     * Keeps the download service in step with the downloads, after a task's event (a status, or -1
     * for progress): while one waits or runs the service shows their progress in the foreground;
     * when the last one finishes it shows the done notice; when they stop otherwise it ends.
     */
    public void updateService(int event) {
        boolean running = false;
        for (DownloadTask task : getTasks()) {
            if (task.status == DownloadTask.STATUS_WAITING || task.status == DownloadTask.STATUS_LOADING) {
                running = true;
                break;
            }
        }
        Context context = AppContext.getInstance().getContext();
        if (running) {
            DownloadService.startService(context, DownloadService.actionUpdateProgress);
        } else if (DownloadService.isServiceActive()) {
            if (event == DownloadTask.STATUS_FINISH) {
                DownloadService.startService(context, DownloadService.actionTaskDone);
            } else {
                DownloadService.stopService(context, null, null);
            }
        }
    }

    /**
     * Stops the download and deletes its record and its file.
     */
    public void remove(DownloadTask task) {
        DownloadRequest request;
        synchronized (this) {
            request = requests.remove(task.key);
        }
        if (request != null) {
            request.cancel();
        }
        deleteFile(task);
        DownloadRepository.delete(task);
    }

    public void removeAll(List<DownloadTask> tasks) {
        for (DownloadTask task : new ArrayList<>(tasks)) {
            remove(task);
        }
    }

    /**
     * Empties the download list: every download stops and every record goes. Finished files stay
     * on the storage; the parts of unfinished ones are deleted.
     */
    public void clearAll() {
        List<DownloadRequest> all;
        synchronized (this) {
            all = new ArrayList<>(requests.values());
            requests.clear();
        }
        for (DownloadRequest request : all) {
            request.cancel();
            if (request.task.status != DownloadTask.STATUS_FINISH) {
                deleteFile(request.task);
            }
        }
        DownloadRepository.deleteAll();
    }

    private static void deleteFile(DownloadTask task) {
        if (task.filePath == null) {
            return;
        }
        String folderPath = null;
        String folderUri = null;
        if (task.extra instanceof ProgressExtra1) {
            folderPath = ((ProgressExtra1) task.extra).mFolderAbsolutePath;
            folderUri = ((ProgressExtra1) task.extra).mFolderContentUri;
        }
        DocumentFileHelper file = DocumentFileHelper.getDocumentFile(new File(task.filePath), folderPath, folderUri);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The name, or "name(1).ext", "name(2).ext"... when the folder or another download already
     * has it.
     */
    synchronized String uniqueName(String folder, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        String name = fileName;
        for (int i = 1; isTaken(folder, name); i++) {
            name = base + "(" + i + ")" + extension;
        }
        return name;
    }

    private boolean isTaken(String folder, String name) {
        String path = folder + "/" + name;
        if (new File(path).exists()) {
            return true;
        }
        for (DownloadRequest request : requests.values()) {
            if (path.equals(request.task.filePath)) {
                return true;
            }
        }
        return false;
    }
}

package app.file;

import android.os.SystemClock;

import com.lzy.okserver.model.ProgressExtra1;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import app.event.DownloadEvent;
import app.saf.DocumentFileHelper;
import download.DownloadManager2;
import download.DownloadRepository;
import download.DownloadTask;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.AppHandler;
import util.IOUtil;

/**
 * The transfer of one download: started, paused and resumed here, run on the download manager's
 * threads with an HTTP GET. A download into a folder written by path resumes where its file ends
 * (with a Range request); one into a folder picked with the system folder picker starts over.
 * The task's row is written on every change, and the listeners are told on the main thread.
 */
public class DownloadRequest {

    /**
     * How often, at most, progress is written and told.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    public final DownloadTask task;
    private final OkHttpClient client;
    private final ExecutorService executor;
    /**
     * By the value each listener holds: a listener added with the same value replaces the
     * earlier one, so a list row bound again does not add a second listener.
     */
    private final Map<Object, ObjectHolder> listeners = new LinkedHashMap<>();
    /**
     * Counts starts and stops: a run goes on only while the count is the one it started with, so
     * a run paused while blocked in a read cannot go on beside the run of the next start.
     */
    private volatile int runId;
    private volatile boolean removed;
    private Future<?> future;
    /**
     * The request in flight, cancelled on a stop so a run blocked in a read ends at once.
     */
    private volatile Call call;
    /**
     * Held by a run for its whole transfer, so the run of a resume starts from the file's end only
     * once the stopped run has closed it.
     */
    private final Object transferLock = new Object();

    public DownloadRequest(DownloadTask task, OkHttpClient client, ExecutorService executor) {
        this.task = task;
        this.client = client;
        this.executor = executor;
    }

    public void addListener(ObjectHolder listener) {
        synchronized (listeners) {
            listeners.put(listener.value, listener);
        }
    }

    /**
     * Queues the download, or resumes it; a task already queued, running or finished is left as
     * it is.
     */
    public synchronized void start() {
        if (removed || task.status == DownloadTask.STATUS_WAITING || task.status == DownloadTask.STATUS_LOADING
                || task.status == DownloadTask.STATUS_FINISH) {
            return;
        }
        task.status = DownloadTask.STATUS_WAITING;
        task.error = null;
        DownloadRepository.update(task);
        notifyListeners(DownloadTask.STATUS_WAITING);
        final int id = ++runId;
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                download(id);
            }
        });
    }

    /**
     * Stops a queued or running download, keeping what it has received.
     */
    public synchronized void pause() {
        if (task.status != DownloadTask.STATUS_WAITING && task.status != DownloadTask.STATUS_LOADING) {
            return;
        }
        stop();
        task.status = DownloadTask.STATUS_PAUSE;
        task.speed = 0;
        DownloadRepository.update(task);
        notifyListeners(DownloadTask.STATUS_PAUSE);
    }

    /**
     * Stops the download for good, because its record is being removed: nothing of it is written
     * any more.
     */
    public synchronized void cancel() {
        removed = true;
        stop();
    }

    private void stop() {
        runId++;
        if (future != null) {
            // A queued download is dropped; a running one sees the flag at its next read.
            future.cancel(false);
        }
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    private void download(int id) {
        synchronized (transferLock) {
            transfer(id);
        }
    }

    private void transfer(int id) {
        synchronized (this) {
            if (id != runId) {
                return;
            }
            task.status = DownloadTask.STATUS_LOADING;
        }
        DownloadRepository.update(task);
        notifyListeners(DownloadTask.STATUS_LOADING);

        String folderPath = null;
        String folderUri = null;
        String mimeType = "*/*";
        if (task.extra instanceof ProgressExtra1) {
            ProgressExtra1 extra = (ProgressExtra1) task.extra;
            folderPath = extra.mFolderAbsolutePath;
            folderUri = extra.mFolderContentUri;
            mimeType = extra.mMimeType == null ? mimeType : extra.mMimeType;
        }
        File file = new File(task.filePath);
        Response response = null;
        OutputStream out = null;
        try {
            DocumentFileHelper target = DocumentFileHelper.findDocumentFile(file, true, folderPath, folderUri, mimeType);
            boolean byPath = folderUri == null || folderUri.isEmpty();
            long start = byPath && file.exists() ? file.length() : 0L;

            Request.Builder builder = new Request.Builder().url(task.url);
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            call = client.newCall(builder.build());
            if (id != runId) {
                return;
            }
            response = call.execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Without a partial answer the server sends the whole file again.
            boolean append = start > 0 && response.code() == 206;
            if (!append) {
                start = 0L;
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("Empty response");
            }
            long length = body.contentLength();
            if (length >= 0) {
                task.totalSize = start + length;
            }
            task.bytesSoFar = start;
            out = target.openOutputStream(append);
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            long lastTime = SystemClock.elapsedRealtime();
            long lastBytes = start;
            int read;
            while (id == runId && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                task.bytesSoFar += read;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_INTERVAL) {
                    task.speed = (task.bytesSoFar - lastBytes) * 1000L / (now - lastTime);
                    task.progress = task.totalSize > 0 ? task.bytesSoFar * 1f / task.totalSize : 0f;
                    lastTime = now;
                    lastBytes = task.bytesSoFar;
                    if (!removed) {
                        DownloadRepository.update(task);
                        notifyListeners(-1);
                    }
                }
            }
            out.flush();
            synchronized (this) {
                if (id != runId) {
                    if (!removed) {
                        // Paused: the row keeps the exact count received.
                        DownloadRepository.update(task);
                    }
                    return;
                }
                task.status = DownloadTask.STATUS_FINISH;
                task.totalSize = task.bytesSoFar;
                task.progress = 1f;
                task.speed = 0;
                task.date = System.currentTimeMillis();
            }
            DownloadRepository.update(task);
            notifyListeners(DownloadTask.STATUS_FINISH);
            EventBus.getDefault().post(new DownloadEvent(task));
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                if (id != runId) {
                    if (!removed) {
                        DownloadRepository.update(task);
                    }
                    return;
                }
                task.status = DownloadTask.STATUS_ERROR;
                task.error = e;
                task.speed = 0;
            }
            DownloadRepository.update(task);
            notifyListeners(DownloadTask.STATUS_ERROR);
        } finally {
            IOUtil.closeQuietly(out);
            IOUtil.closeQuietly(response);
            call = null;
        }
    }

    /**
     * Tells the download service and the listeners on the main thread: a status says which call,
     * -1 is progress.
     */
    private void notifyListeners(final int event) {
        final List<ObjectHolder> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners.values());
        }
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DownloadManager2.getInstance().updateService(event);
                for (ObjectHolder listener : targets) {
                    switch (event) {
                        case DownloadTask.STATUS_LOADING:
                            listener.onStart(task);
                            break;
                        case DownloadTask.STATUS_FINISH:
                            listener.onFinish(new File(task.filePath), task);
                            break;
                        case DownloadTask.STATUS_ERROR:
                            listener.onError(task);
                            break;
                        case -1:
                            listener.onProgress(task);
                            break;
                        default:
                            listener.onStateChange(task);
                            break;
                    }
                }
            }
        });
    }
}

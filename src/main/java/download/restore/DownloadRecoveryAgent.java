/*
 * Rebuilds download tasks from the system DownloadManager once progress crosses a threshold.
 * onProgressChanged calls restoreDownloads when progress rises past 550. restoreDownloads reads
 * stored download ids from BrowserDbManager and, on a background task, queries each id through
 * restoreDownloadInfo. Only ids that yield a row become DownloadTask objects, and the resulting
 * list goes to DownloadManager2.addDownloadTasks.
 */
package download.restore;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.lzy.okserver.model.ProgressExtra1;

import app.database.BrowserDbManager;
import app.dialog2.MimeUtil;
import task.BackgroundTask;
import task.ProgressCallback;
import task.TaskResultCallback;
import task.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import download.DownloadTask;

import util.AppContext;
import util.DbUtils;
import util.DebugConfig;
import download.DownloadManager2;

/**
 * 下载任务恢复
 */
public class DownloadRecoveryAgent extends ProgressObserver {
    /**
     * Fills task from the system row for downloadId. Returns 1 when a row was found, 0 when the
     * cursor is null or empty, and -1 when any exception is thrown while querying or reading.
     */
    private int restoreDownloadInfo(DownloadTask task, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            DownloadManager downloadManager =
                    (DownloadManager) AppContext.getInstance().getApplication().getSystemService(Context.DOWNLOAD_SERVICE);

            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                task.url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                // Appending the current milliseconds gives each restore its own key, even when two
                // downloads share a URL.
                task.key = task.url + "_" + System.currentTimeMillis();

                String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String path = "";
                // From Android M on, the path comes from the local URI; before that, it comes from
                // the local filename column. A null URI leaves path empty, whose parent file is
                // null, so the folder line throws and the method returns -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (uri != null) {
                        path = Uri.parse(uri).getPath();
                    }
                } else {
                    path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                }
                task.folder = new File(path).getParentFile().getPath();
                task.filePath = path;

                task.title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                task.totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                task.bytesSoFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Float division gives the fraction downloaded; for example, 250 of 1000 bytes
                // gives 0.25.
                task.progress = task.bytesSoFar * 1f / task.totalSize;
                // Status starts at 4 and becomes 5 only when the system status is successful.
                task.status = 4;
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    task.status = 5;
                }

                task.date = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
                task.fileType = MimeUtil.getMimeType(task.url);

                ProgressExtra1 extra = new ProgressExtra1(task.key);
                extra.mMimeType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                task.extra = extra;

                DebugConfig.log("downloadlog", "下载文件恢复 Id = " + (downloadId) + " 详细信息:\n" + task.toString());
                return 1;
            }
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs on every return path, so the cursor is closed even after an exception.
            DbUtils.close(c, null);
        }
        return 0;
    }

    private void restoreDownloads() {
        BrowserDbManager manager = BrowserDbManager.getInstance();
        final List<Long> downloadIds = manager.getDownloadIds();
        // No background task is started when there are no stored ids.
        if (downloadIds.size() > 0) {
            TaskRunner.with(null).background(new BackgroundTask<Void, List<Long>, Void, List<DownloadTask>>() {
                @SafeVarargs
                @Override
                public final List<DownloadTask> doInBackground(Void extra, ProgressCallback<Void> callback,
                                                               List<Long>... params) {
                    // params[0] is the id list passed to execute below; ids that do not return 1
                    // are dropped.
                    List<DownloadTask> tasks = new ArrayList<>(params[0].size());
                    for (long downloadId : params[0]) {
                        DownloadTask task = new DownloadTask();
                        if (restoreDownloadInfo(task, downloadId) == 1) {
                            tasks.add(task);
                        }
                    }
                    return tasks;
                }
            }).onResult(new TaskResultCallback<Void, List<DownloadTask>>() {
                @Override
                public void onResult(Void param, List<DownloadTask> downloadTasks) {
                    // Receives the finished list, which is empty if no id restored.
                    DownloadManager2.getInstance().addDownloadTasks(downloadTasks);
                }
            }).execute(downloadIds);
        }
    }

    @Override
    public void onProgressChanged(int oldProgress, int progress) {
        super.onProgressChanged(oldProgress, progress);
        // Fires only on an upward crossing: 500 to 600 triggers a restore, while 600 to 700 or 600
        // to 500 does not.
        if (oldProgress < 550 && progress >= 550) {
            restoreDownloads();
        }
    }
}

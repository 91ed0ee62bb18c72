/*
 * Builds a fresh notification on each call from the current DownloadManager2 task list, where
 * waiting or loading tasks count as running. With none running it shows a finished-download icon
 * and cancels itself on tap. Otherwise it is ongoing, titled with the file name for one task or a
 * count for several, and shows the combined percent and speed. The caller posts the returned
 * builder. On Android 8 and later the channel is created each time, which the system ignores once
 * the channel exists.
 */
package analytics;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.SpeedFormatter;
import download.DownloadManager2;
import download.DownloadTask;
import fast.explorer.web.browser.R;

/**
 * Builds the notification the download service shows: the running download with its progress and
 * speed, or how many run and their overall progress, or that they are done. A tap opens the app.
 */
public class AnalyticsManager {

    private static final String CHANNEL_ID = "download";
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public NotificationCompat.Builder newNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance: the progress updates make no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
        }
        List<DownloadTask> running = new ArrayList<>();
        for (DownloadTask task : DownloadManager2.getInstance().getTasks()) {
            if (task.status == DownloadTask.STATUS_WAITING || task.status == DownloadTask.STATUS_LOADING) {
                running.add(task);
            }
        }
        // Only-alert-once keeps repeated progress updates from alerting again, and the timestamp
        // is hidden.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (running.isEmpty()) {
            return builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(context.getString(R.string.downloaded2))
                    .setAutoCancel(true);
        }
        long received = 0;
        long total = 0;
        long speed = 0;
        for (DownloadTask task : running) {
            // Only tasks with a known size feed the percent, while every running task adds its
            // speed. For example, 50 of 100 bytes plus a task of unknown size gives received 50
            // and total 100, so 50 percent.
            if (task.totalSize > 0) {
                received += task.bytesSoFar;
                total += task.totalSize;
            }
            speed += task.speed;
        }
        // Multiplying before dividing keeps the whole percent: 30 of 200 gives 3000 / 200 = 15.
        // With no known size the percent is 0.
        int percent = total > 0 ? (int) (received * 100 / total) : 0;
        String title = running.size() == 1 ? running.get(0).fileName
                : context.getString(R.string.download_notification_count, running.size());
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.download_notification_progress, percent,
                        SpeedFormatter.formatSpeed(speed)))
                // Without a known length the bar runs without a value.
                .setProgress(100, percent, total <= 0);
    }
}

package storage;

import download.DownloadTask;

/**
 * Listener of one download, told on the main thread. T is what a finished download gives (the
 * file).
 */
public interface Storage<T> {

    void onStart(DownloadTask task);

    /**
     * The task has received more bytes; its size, progress and speed are updated.
     */
    void onProgress(DownloadTask task);

    /**
     * The task was paused, queued or resumed.
     */
    void onStateChange(DownloadTask task);

    void onError(DownloadTask task);

    void onFinish(T result, DownloadTask task);
}

package task;

/**
 * The background step of a TaskRunner: host H, parameters P, progress values G, result R.
 */
public interface BackgroundTask<H, P, G, R> {

    /**
     * Runs on a background thread. The host is null when it is gone; progress values handed to
     * the callback reach the runner's ProgressListener on the main thread.
     */
    R doInBackground(H host, ProgressCallback<G> progress, P... params);
}

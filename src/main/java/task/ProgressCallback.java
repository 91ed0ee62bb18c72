package task;

/**
 * Handed to BackgroundTask.doInBackground to publish progress.
 */
public interface ProgressCallback<G> {

    void onProgress(G... values);
}

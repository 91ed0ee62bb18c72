package task;

/**
 * Receives a task's progress on the main thread; the host is null when it is gone.
 */
public interface ProgressListener<H, G> {

    void onProgressUpdate(H host, G... values);
}

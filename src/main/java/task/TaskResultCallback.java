package task;

/**
 * Receives a task's result on the main thread; the host is null when it is gone.
 */
public interface TaskResultCallback<H, R> {

    void onResult(H host, R result);
}

package task;

import java.lang.ref.WeakReference;

import executor.BackgroundExecutor;
import util.AppHandler;

/**
 * Runs a BackgroundTask on the background pool and delivers its progress and result on the main
 * thread: TaskRunner.with(host).background(task).onResult(callback).execute(params). The host is
 * held weakly and handed to every step; a step gets null once the host has been collected.
 */
public class TaskRunner<H, P, G, R> {

    private final WeakReference<Object> hostRef;
    private final BackgroundTask<H, P, G, R> task;
    private TaskResultCallback<H, R> resultCallback;
    private ProgressListener<H, G> progressListener;

    private TaskRunner(WeakReference<Object> hostRef, BackgroundTask<H, P, G, R> task) {
        this.hostRef = hostRef;
        this.task = task;
    }

    /**
     * Starts a runner for the host, which may be null.
     */
    public static TaskRunner<Object, Object, Object, Object> with(Object host) {
        return new TaskRunner<>(new WeakReference<>(host), null);
    }

    public <H2, P2, G2, R2> TaskRunner<H2, P2, G2, R2> background(BackgroundTask<H2, P2, G2, R2> task) {
        return new TaskRunner<>(hostRef, task);
    }

    public TaskRunner<H, P, G, R> onResult(TaskResultCallback<H, R> callback) {
        this.resultCallback = callback;
        return this;
    }

    public TaskRunner<H, P, G, R> setProgressListener(ProgressListener<H, G> listener) {
        this.progressListener = listener;
        return this;
    }

    @SafeVarargs
    public final void execute(final P... params) {
        final ProgressCallback<G> progress = new ProgressCallback<G>() {
            @SafeVarargs
            @Override
            public final void onProgress(final G... values) {
                if (progressListener != null) {
                    AppHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgressUpdate(host(), values);
                        }
                    });
                }
            }
        };
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final R result = task.doInBackground(host(), progress, params);
                if (resultCallback != null) {
                    AppHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.onResult(host(), result);
                        }
                    });
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private H host() {
        return (H) hostRef.get();
    }

    /**
     * A named piece of work for the main thread; the name tells queued tasks apart.
     */
    public abstract static class Task implements Runnable {
        public final String name;

        public Task(String name) {
            this.name = name;
        }
    }
}

package task;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A Runnable bound weakly to an activity, with one argument. When it runs, onRun gets the
 * activity, or null once the activity is finishing, destroyed or collected.
 */
public abstract class ActivityTask<A extends Activity, T> implements Runnable {

    private final WeakReference<A> activityRef;
    private final T arg;

    public ActivityTask(A activity, T arg) {
        this.activityRef = new WeakReference<>(activity);
        this.arg = arg;
    }

    @Override
    public final void run() {
        A activity = activityRef.get();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            activity = null;
        }
        onRun(activity, arg);
    }

    public abstract void onRun(A activity, T arg);
}

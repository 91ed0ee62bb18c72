package i7;

import android.app.Application;

/**
 * The start of the process that the screens built on WebBaseActivity need. It is the
 * application's own start (App's, through {@link Starter}), which runs once per process whoever
 * asks first: App.onCreate or a screen.
 */
public class AppInitializer {

    /**
     * An application whose process start can be asked for; it runs only the first time.
     */
    public interface Starter {
        void start();
    }

    public void initApplication(Application application) {
        if (application instanceof Starter) {
            ((Starter) application).start();
        }
    }
}

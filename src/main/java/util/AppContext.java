package util;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide holder of the Application, set once by the Application at start.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private Application application;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }
}

package base;

import android.content.Context;

/**
 * The installed-app count the app wall follows: listeners are told the number of system and user
 * apps when it changes.
 */
public final class AppContext {

    private AppContext() {
    }

    public interface InstallListener {
        void onAppCountChanged(AppCountInfo countInfo);
    }

    public static class AppCountInfo {
        private final Context context;
        private final int systemAppCount;
        private final int userAppCount;

        public AppCountInfo(Context context, int systemAppCount, int userAppCount) {
            this.context = context;
            this.systemAppCount = systemAppCount;
            this.userAppCount = userAppCount;
        }

        public Context getContext() {
            return context;
        }

        public int getSystemAppCount() {
            return systemAppCount;
        }

        public int getUserAppCount() {
            return userAppCount;
        }
    }
}

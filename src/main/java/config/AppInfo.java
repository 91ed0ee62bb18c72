package config;

import util.AppContext;

/**
 * The app's identity towards the maker's services: its application id.
 */
public class AppInfo {
    public static String getId() {
        return AppContext.getInstance().getContext().getPackageName();
    }
}

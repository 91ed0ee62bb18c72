package yong.desk.weather.util;

import util.AppContext;

/**
 * The package whose launcher entry opens the app (where cities are chosen).
 */
public class AppUtil {
	public static String getLauncherPackage() {
		return AppContext.getInstance().getContext().getPackageName();
	}
}

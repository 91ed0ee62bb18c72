package desk.weather.res.values;

/**
 * The menus of the desk weather screens.
 */
public final class MenuRes {
	public static final int cityList = R.menu.desk_city_list;
}

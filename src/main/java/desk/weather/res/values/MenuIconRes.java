package desk.weather.res.values;

/**
 * The icons of the city list's edit item: one while editing, one otherwise.
 */
public final class MenuIconRes {
	public static final int editingIcon = R.drawable.desk_city_editing;
	public static final int normalIcon = R.drawable.desk_city_edit;
}

package t2;

import fast.explorer.web.browser.R;

/**
 * The ids BBaseActivity looks for in a screen's layout; a layout without one of them simply lacks
 * that part. Also the two views of SwitchContainer's layout.
 */
public final class Ids {
    public static final int statusBarSpace = R.id.status_bar_space;
    public static final int bannerSpace = R.id.banner_space;
    public static final int bannerAdsContainer = R.id.banner_ads_container;
    public static final int fitsSystemWindowsView = R.id.fits_system_windows_view;
    public static final int switchButton = R.id.switch_container_button;
    public static final int switchImage = R.id.switch_container_image;
}

/*
 * Shows a popup list of search engines just below an anchor view, saves the tapped choice as an
 * integer code in AppPrefs and updates an optional icon to match. The constructor sets up a
 * focusable PopupWindow that closes on outside touch, with a background picked once for the
 * current theme. show inflates fresh content on every call, then places it 16dp from the screen's
 * left edge, directly under the anchor. onClick maps the tapped row to an engine code, stores it,
 * refreshes the icon given through setIconView and dismisses. The static updateIcon reads the same
 * preference, falling back to the configured default engine.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import fast.explorer.web.browser.R;

import theme.ThemeManager;
import util.DensityUtils;
import config.AppConfig;
import app.prefs.AppPrefs;

public class SearchEnginePopup implements View.OnClickListener {

    /**
     * One key is shared: onClick writes it and updateIcon reads it.
     */
    private static final String PREF_CURRENT_SEARCH_ENGINE = "prisario_search_engine";

    /**
     * These codes are what gets stored, so changing a value would change the meaning of choices
     * already saved.
     */
    private static final int ENGINE_GOOGLE = 0;
    private static final int ENGINE_BING = 1;
    private static final int ENGINE_YAHOO = 2;
    private static final int ENGINE_START_PAGE = 3;
    private static final int ENGINE_DUCKDUCKGO = 4;
    private static final int ENGINE_BAIDU = 5;
    private static final int ENGINE_YANDEX = 6;
    private static final int ENGINE_DUCKDUCKGO_LITE = 7;

    private Context context;
    private PopupWindow popup;

    private AppCompatImageView iconView;

    public SearchEnginePopup(Context context) {
        this.context = context;
        popup = new PopupWindow(this.context);
        popup.setFocusable(true);
        // The background is chosen at construction, so a theme change after that does not reach
        // this instance.
        popup.setBackgroundDrawable(ContextCompat.getDrawable(this.context, ThemeManager.getInstance().isNightMode() ? R.drawable.popup_window_bg_night : R.drawable.popup_window_bg_day));
        popup.setOutsideTouchable(true);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.WindowFadeAnimation);
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        // Converts a 24dp icon size to pixels once for all rows.
        int drawableSize = DensityUtils.dp2px(context, 24);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_engine, null);
        ThemeManager.getInstance().applyTheme(view);
        TextView googleText = view.findViewById(R.id.item_google);
        googleText.setOnClickListener(this);
        applyIcon(googleText, R.drawable.ic_search_google, drawableSize);
        TextView bingText = view.findViewById(R.id.item_bing);
        bingText.setOnClickListener(this);
        applyIcon(bingText, R.drawable.ic_search_bing, drawableSize);
        TextView yahooText = view.findViewById(R.id.item_yahoo);
        yahooText.setOnClickListener(this);
        applyIcon(yahooText, R.drawable.ic_search_yahoo, drawableSize);
        TextView startPageText = view.findViewById(R.id.item_start_page);
        startPageText.setOnClickListener(this);
        applyIcon(startPageText, R.drawable.ic_search_startpage, drawableSize);
        TextView duckGoText = view.findViewById(R.id.item_duck_go);
        duckGoText.setOnClickListener(this);
        applyIcon(duckGoText, R.drawable.ic_search_duckduckgo, drawableSize);
        TextView baiduText = view.findViewById(R.id.item_baidu);
        baiduText.setOnClickListener(this);
        applyIcon(baiduText, R.drawable.ic_search_baidu, drawableSize);
        TextView yandexText = view.findViewById(R.id.item_yandex);
        yandexText.setOnClickListener(this);
        applyIcon(yandexText, R.drawable.ic_search_yandex, drawableSize);
        TextView duckLiteText = view.findViewById(R.id.item_duck_go_lite);
        duckLiteText.setOnClickListener(this);
        // The Lite row reuses the DuckDuckGo icon.
        applyIcon(duckLiteText, R.drawable.ic_search_duckduckgo, drawableSize);
        return view;
    }

    // Fixed left offset, placed just below the anchor view
    private int[] computeLocation(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The x coordinate is replaced by a fixed 16dp instead of the anchor's x. The y coordinate
        // becomes the anchor's bottom edge: a top of 200px and a height of 56px place the popup at
        // 256px.
        location[0] = DensityUtils.dp2px(context, 16);
        location[1] = location[1] + parent.getHeight();
        return location;
    }

    /**
     * Bounds must be set because setCompoundDrawables draws with the drawable's current bounds.
     * Night mode dims the icon to alpha 180 out of 255. The row's click listener is also set to
     * this class, so onClick handles every row.
     */
    private void applyIcon(TextView editText, int drawableRes, int drawableSize) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            drawable.setAlpha(ThemeManager.getInstance().isNightMode() ? 180 : 255);
            editText.setCompoundDrawables(drawable, null, null, null);
        }
        editText.setOnClickListener(this);
    }

    public static void updateIcon(AppCompatImageView iconView) {
        if (iconView == null) return;
        int iconRes;
        // When nothing has been stored, the default engine from AppConfig is used.
        int type = AppPrefs.getInstance().getInt(PREF_CURRENT_SEARCH_ENGINE, AppConfig.getInstance().getConfig().defaultSearchEngine);
        switch (type) {
            case ENGINE_GOOGLE:
                iconRes = R.drawable.ic_search_google;
                break;
            case ENGINE_BING:
                iconRes = R.drawable.ic_search_bing;
                break;
            case ENGINE_YAHOO:
                iconRes = R.drawable.ic_search_yahoo;
                break;
            case ENGINE_START_PAGE:
                iconRes = R.drawable.ic_search_startpage;
                break;
            case ENGINE_DUCKDUCKGO:
            // Both DuckDuckGo variants show the same icon.
            case ENGINE_DUCKDUCKGO_LITE:
                iconRes = R.drawable.ic_search_duckduckgo;
                break;
            case ENGINE_BAIDU:
                iconRes = R.drawable.ic_search_baidu;
                break;
            case ENGINE_YANDEX:
                iconRes = R.drawable.ic_search_yandex;
                break;
            default:
                // An unknown code leaves the current icon unchanged.
                return;
        }
        iconView.setImageResource(iconRes);
    }

    public void setIconView(AppCompatImageView iconView) {
        this.iconView = iconView;
    }

    /**
     * Combined with computeLocation, the offsets are measured from the window's top-start corner;
     * the method is protected, so a subclass can override it.
     */
    protected int gravity() {
        return Gravity.TOP | Gravity.START;
    }

    public void show(View parent) {
        // Fresh content is built on every call, so night-mode alpha and theming follow the current
        // state.
        View contentView = createContentView();
        popup.setContentView(contentView);
        int[] location = computeLocation(parent);
        popup.showAtLocation(parent, gravity(), location[0], location[1]);
    }

    @Override
    public void onClick(View v) {
        int engine;
        // Any id that is not listed, as well as the Google row, stores Google.
        switch (v.getId()) {
            case R.id.item_bing:
                engine = ENGINE_BING;
                break;
            case R.id.item_yahoo:
                engine = ENGINE_YAHOO;
                break;
            case R.id.item_start_page:
                engine = ENGINE_START_PAGE;
                break;
            case R.id.item_duck_go:
                engine = ENGINE_DUCKDUCKGO;
                break;
            case R.id.item_baidu:
                engine = ENGINE_BAIDU;
                break;
            case R.id.item_yandex:
                engine = ENGINE_YANDEX;
                break;
            case R.id.item_duck_go_lite:
                engine = ENGINE_DUCKDUCKGO_LITE;
                break;
            case R.id.item_google:
            default:
                engine = ENGINE_GOOGLE;
                break;
        }
        AppPrefs.getInstance().putInt(PREF_CURRENT_SEARCH_ENGINE, engine);
        // updateIcon ignores a null iconView, so this works even if setIconView was never called.
        updateIcon(iconView);
        popup.dismiss();
    }
}

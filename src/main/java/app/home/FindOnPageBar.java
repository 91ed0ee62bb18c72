/*
 * Runs an in-page text search over the current WebView from a bar that lives inside the activity
 * layout. Each text change starts an asynchronous search, and the WebView.FindListener installed
 * by show() reports the results back. Those results update the count label, the prev/next buttons
 * and their tints. When a finished search has zero matches, a separate panel window is added
 * through WindowManager over the area below the app bar, and onGlobalLayout keeps its height
 * matched to the visible area. noResultsAttached records whether that panel is in the window
 * manager and is checked before every add or remove.
 */
package app.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.find.WebViewController;
import theme.ThemeManager;
import app.util.ColorUtils;
import util.DensityUtils;
import app.util.KeyboardUtils;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.MainActivity;

import fast.explorer.web.browser.R;

public class FindOnPageBar implements
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        TextView.OnEditorActionListener {

    private MainActivity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams popupParams;
    private View inputLayout;
    private LinearLayout findLayout;
    private AppCompatEditText inputEdit;
    private TextView countText;
    private AppCompatImageView prevButton;
    private AppCompatImageView nextButton;
    private TextView noResultsView;
    private AppCompatImageView clearButton;
    /**
     * Guards show() and hide(), so a repeated call does nothing until the other one has flipped
     * the flag.
     */
    private boolean barShown = false;
    /**
     * True only while noResultsView is added to windowManager; every add and remove path updates
     * it, so the view is not added twice or removed when absent.
     */
    private boolean noResultsAttached = false;
    /**
     * Visible window height below the status bar and app bar, recomputed on each global layout and
     * used as the no-results panel's height.
     */
    private int keyboardHeight;

    public FindOnPageBar(MainActivity activity) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        initViews();
        // Registered after initViews() because inputEdit is only assigned there; it stays
        // registered until unregisterLayoutListener() is called.
        this.inputEdit.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void initViews() {
        findLayout = (LinearLayout) activity.findViewById(R.id.find_on_page_layout);
        activity.findViewById(R.id.find_on_page_close).setOnClickListener(this);
        inputLayout = activity.findViewById(R.id.find_on_page_input_layout);
        inputEdit = (AppCompatEditText) activity.findViewById(R.id.find_on_page_input);
        inputEdit.setOnEditorActionListener(this);
        // The watcher reads clearButton and countText, which are assigned further down; that works
        // because it only runs on later text changes.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // findAllAsync exists from API 16, so below that typing changes nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    String query = editable.toString();
                    WebView currentView = WebViewController.getInstance().getCurrentView();
                    // Without a current WebView the change is ignored, and buttons and labels keep
                    // their previous state.
                    if (currentView == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(query)) {
                        // Results arrive later through the FindListener set in show(); nothing is
                        // counted here.
                        currentView.findAllAsync(query);
                        clearButton.setVisibility(View.VISIBLE);
                        countText.setVisibility(View.VISIBLE);
                    } else {
                        // Empty text undoes everything a search set: highlights, the clear and
                        // count views, the no-results panel and both nav buttons, then re-tints
                        // the now disabled buttons.
                        currentView.clearMatches();
                        clearButton.setVisibility(View.GONE);
                        countText.setVisibility(View.GONE);
                        if (noResultsAttached) {
                            windowManager.removeViewImmediate(noResultsView);
                            noResultsAttached = false;
                        }
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        updateButtonTints();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        clearButton = (AppCompatImageView) activity.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
        countText = (TextView) activity.findViewById(R.id.find_on_page_count);
        prevButton = (AppCompatImageView) activity.findViewById(R.id.find_on_page_pre);
        prevButton.setOnClickListener(this);
        nextButton = (AppCompatImageView) activity.findViewById(R.id.find_on_page_next);
        nextButton.setOnClickListener(this);
    }

    /**
     * Builds a tint list with only the enabled state from the theme text color; when enabled the
     * mask is -1, so every bit of the color passes through, otherwise the color is ANDed with a
     * fixed mask.
     */
    private void tintButton(AppCompatImageView button, boolean enabled) {
        int tintColor = ThemeManager.getInstance().getTextColor();
        int targetTint = enabled ? -1 : 0x4dffffff;
        ImageViewCompat.setImageTintList(button, new ColorStateList(
            new int[][]{ColorUtils.ENABLED_STATE}, 
            new int[]{tintColor & targetTint}
        ));
    }

    /**
     * Must run after any setEnabled change, because the tint is picked from the current enabled
     * flag instead of being resolved by view state.
     */
    private void updateButtonTints() {
        tintButton(prevButton, prevButton.isEnabled());
        tintButton(nextButton, nextButton.isEnabled());
    }

    // Overlay placed below the top bar while a search has no matches
    private void showNoResults() {
        // The params are built once, on the first zero-match result, so the vertical offset uses
        // the status bar and app bar heights at that moment; the height starts from the last
        // keyboardHeight and is refreshed later by onGlobalLayout.
        if (popupParams == null) {
            popupParams = new WindowManager.LayoutParams(-1, keyboardHeight, 0, 0, -2);
            // The panel window cannot take focus, so typing stays in the search field, and touches
            // outside its bounds go to the windows behind it.
            popupParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL 
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            popupParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            popupParams.gravity = Gravity.TOP;
            popupParams.x = 0;
            popupParams.y = BaseActivity.getStatusBarHeight(activity) + activity.appBar.getHeight();
        }
        // The TextView is created once and reused across attaches; being clickable, it consumes
        // taps instead of letting them reach the page beneath.
        if (noResultsView == null) {
            noResultsView = new TextView(activity);
            noResultsView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            noResultsView.setClickable(true);
            noResultsView.setText(R.string.no_results_found);
            noResultsView.setTextSize(16.0f);
            noResultsView.setGravity(Gravity.CENTER);
        }
        // Colors are reapplied on every call, so a theme change since the last attach is picked
        // up.
        noResultsView.setTextColor(ThemeManager.getInstance().getTextColor());
        noResultsView.setBackgroundColor(ThemeManager.getInstance().isDarkMode() ? -650955981 : -637534209);
        // Adding a view that is already attached would fail, so the flag gates addView.
        if (!noResultsAttached) {
            windowManager.addView(noResultsView, popupParams);
            noResultsAttached = true;
        }
    }

    public void show() {
        // Only the first call after a hide acts: it swaps the URL bar and navigation bar for the
        // find layout and raises the keyboard on the input.
        if (!barShown) {
            barShown = true;
            activity.urlParent.setVisibility(View.GONE);
            findLayout.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.layout_navigation_bar).setVisibility(View.GONE);
            inputEdit.requestFocus();
            KeyboardUtils.showKeyboard(inputEdit, activity);
            activity.hideAppBarScroll();
            // The listener goes on whichever WebView is current at this moment; if there is none,
            // later search results are not handled by this bar.
            if (WebViewController.getInstance().getCurrentView() != null) {
                WebViewController.getInstance().getCurrentView().setFindListener(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int matchIndex, int matchCount, boolean isDone) {
                        // Reports with isDone false are ignored, so the label and buttons change
                        // only once a search pass has finished.
                        if (isDone) {
                            if (matchCount == 0) {
                                showNoResults();
                                countText.setText(String.format(activity.getString(R.string.find_on_page_count), 0, 0));
                                // Both buttons are always toggled together, so prevButton alone
                                // tells whether they are already disabled; if so the tint already
                                // matches and the method returns before re-tinting.
                                if (!prevButton.isEnabled()) {
                                    return;
                                }
                                prevButton.setEnabled(false);
                                nextButton.setEnabled(false);
                            } else {
                                if (noResultsAttached) {
                                    windowManager.removeViewImmediate(noResultsView);
                                    noResultsAttached = false;
                                }
                                // matchIndex is zero-based: the first of 5 matches (index 0) is
                                // formatted with the arguments 1 and 5.
                                countText.setText(String.format(activity.getString(R.string.find_on_page_count), matchIndex + 1, matchCount));
                                if (prevButton.isEnabled()) {
                                    return;
                                }
                                prevButton.setEnabled(true);
                                nextButton.setEnabled(true);
                            }
                            updateButtonTints();
                        }
                    }
                });
            }
        }
    }

    public void hide() {
        if (barShown) {
            barShown = false;
            // resetState() empties the input, which runs the watcher's empty-text branch; the
            // check below still removes the panel if it remains attached.
            resetState();
            if (noResultsAttached) {
                windowManager.removeViewImmediate(noResultsView);
                noResultsAttached = false;
            }
        }
    }

    public boolean isShowing() {
        return this.barShown;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_on_page_close:
                hide();
                return;
            case R.id.find_on_page_input_clear:
                // Clear only empties the field; the text watcher then does the actual reset.
                inputEdit.setText("");
                return;
            case R.id.find_on_page_next:
                // Next and previous hide the keyboard first, then step through the current
                // matches, forward for true and backward for false.
                KeyboardUtils.hideKeyboard(inputEdit, activity);
                WebViewController.getInstance().findNextMatch(true);
                return;
            case R.id.find_on_page_pre:
                KeyboardUtils.hideKeyboard(inputEdit, activity);
                WebViewController.getInstance().findNextMatch(false);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Any of these IME actions, or an Enter key event, is consumed and only hides the
        // keyboard, since the search already runs on every text change; anything else returns
        // false and gets default handling.
        if (i != EditorInfo.IME_ACTION_GO && i != EditorInfo.IME_ACTION_SEARCH && i != EditorInfo.IME_ACTION_SEND && i != EditorInfo.IME_ACTION_NEXT && i != EditorInfo.IME_ACTION_DONE && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        KeyboardUtils.hideKeyboard(inputEdit, activity);
        return true;
    }

    // Keeps the overlay sized to the visible area below the top bar
    @Override
    public void onGlobalLayout() {
        // Example: a visible frame bottom of 1600 px, a 60 px status bar and a 140 px app bar give
        // 1400 px for the panel.
        Rect rect = new Rect();
        inputEdit.getWindowVisibleDisplayFrame(rect);
        this.keyboardHeight = (rect.bottom - BaseActivity.getStatusBarHeight(activity)) - activity.appBar.getHeight();
        // Only an attached panel is resized, so it follows the keyboard as it opens or closes.
        if (noResultsAttached && noResultsView != null && popupParams != null) {
            popupParams.height = keyboardHeight;
            windowManager.updateViewLayout(noResultsView, popupParams);
        }
    }

    public void unregisterLayoutListener() {
        // removeOnGlobalLayoutListener exists from API 16; below that the listener stays
        // registered.
        if (inputEdit != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            inputEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void applyBackground() {
        // Rounded background for the input area with a 10 dp radius converted to pixels; dark mode
        // takes the search color resource, otherwise the color value -1 is used.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeManager.getInstance().isDarkMode() ? activity.getResources().getColor(R.color.search_color) : -1);
        drawable.setCornerRadius(DensityUtils.dpToPx(activity, 10.0f));
        inputLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Called from hide() and from outside; emptying the text runs the watcher as well, and tints
     * are refreshed last so they match the disabled buttons.
     */
    public void resetState() {
        activity.urlParent.setVisibility(View.VISIBLE);
        inputEdit.setText("");
        countText.setText(String.format(activity.getString(R.string.find_on_page_count), 0, 0));
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        findLayout.setVisibility(View.GONE);
        activity.findViewById(R.id.layout_navigation_bar).setVisibility(View.VISIBLE);
        activity.updateSearchBarState();
        updateButtonTints();
    }
}

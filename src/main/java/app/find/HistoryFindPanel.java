/*
 * Filters browsing history by title and URL as the user types and shows the result through the
 * host fragment's adapter; entries whose checked flag is set are always left out. reloadData takes
 * the adapter's current items as allHistory, so empty text restores exactly that list. Each text
 * change rebuilds matchedHistory from allHistory and narrows it. openSearch and closeSearch swap
 * the toolbar and input bar and set the searching flag, while hideSearchUi and showSearchUi swap
 * the same views without ending the search.
 */
package app.find;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.bookmark.HistoryFragment;
import theme.ThemeManager;
import app.util.KeyboardUtils;

import com.android.webviewlib.entity.UserHistoryItem;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFindPanel implements View.OnClickListener, TextView.OnEditorActionListener {

    private View rootView;
    private View parentView;
    private HistoryFragment host;

    private FrameLayout inputLayout;
    private AppCompatEditText inputField;
    private AppCompatImageView clearButton;
    private View emptyView;

    /**
     * A copy of allHistory narrowed by the current query, rebuilt on each text change.
     */
    public List<UserHistoryItem> matchedHistory;
    /**
     * The adapter's items as of the last reloadData; refreshList gives them back to the adapter.
     */
    public List<UserHistoryItem> allHistory;

    private boolean searching = false;
    private boolean emptyVisible = false;

    public HistoryFindPanel(HistoryFragment host, View rootView, View parentView) {
        this.host = host;
        this.rootView = rootView;
        this.parentView = parentView;
        bindViews();
    }

    //根据输入内容执行过滤返回数据
    private void applyQuery(String queryStr) {
        // Until reloadData finds at least one entry, typing does nothing.
        if (allHistory == null || allHistory.size() == 0 || host == null) {
            return;
        }

        resetMatches();

        if (!TextUtils.isEmpty(queryStr)) {
            filterHistory(queryStr);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            refreshList();
            clearButton.setVisibility(View.GONE);
            if (emptyVisible) {
                emptyView.setVisibility(View.GONE);
                emptyVisible = false;
            }
        }
    }

    //将allHistory的数据刷新到页面上
    private void refreshList() {
        // Restores the list saved at reloadData, dropping any filter.
        host.adapter.setItems(this.allHistory);
        host.adapter.notifyDataSetChanged();
    }

    //根据输入内容过滤history数据列表
    private void filterHistory(String queryStr) {
        String query = queryStr.toLowerCase();
        for (int i = 0; i < allHistory.size(); i++) {
            // Checked entries are removed whatever the text. Unchecked ones stay if the title or
            // URL contains the query, case-insensitively. With query "map", an unchecked entry
            // titled "Maps" stays, while the same entry checked is removed.
            if (!allHistory.get(i).isChecked()) {
                String title = allHistory.get(i).getTitle().toLowerCase();
                String url = allHistory.get(i).getUrl().toLowerCase();
                boolean isFileNameContainKeyword = title.contains(query);
                boolean isUrlContainKeyword = url.contains(query);

                if (!isFileNameContainKeyword && !isUrlContainKeyword) {
                    matchedHistory.remove(allHistory.get(i));
                    continue;
                }
            } else {
                matchedHistory.remove(allHistory.get(i));
            }
        }

        // An empty result shows the empty view; a non-empty one hides it only if it is shown.
        if (matchedHistory.size() == 0) {
            showEmptyView();
        } else if (emptyVisible) {
            emptyView.setVisibility(View.GONE);
            emptyVisible = false;
        }

        // The adapter gets matchedHistory; the next query builds a new list, so this one is not
        // changed later.
        host.adapter.setItems(matchedHistory);
        host.adapter.notifyDataSetChanged();
    }

    private void bindViews() {
        if (rootView == null || parentView == null) {
            return;
        }
        inputLayout = rootView.findViewById(R.id.find_on_page_input_layout);
        rootView.findViewById(R.id.find_on_page_close).setOnClickListener(this);
        emptyView = parentView.findViewById(R.id.find_empty_view);
        inputField = rootView.findViewById(R.id.find_on_page_input);
        inputField.setOnEditorActionListener(this);
        // Every change to the text, including setText("") from the clear button and
        // clearSearchInput, reruns the filter on the whole text.
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                applyQuery(s1);
            }
        });

        clearButton = rootView.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
    }

    private void showEmptyView() {
        if (!emptyVisible) {
            emptyView.setVisibility(View.VISIBLE);
            emptyVisible = true;
        }
    }

    /**
     * 用全部数据重置匹配列表
     */
    public void resetMatches() {
        if (allHistory == null) return;
        matchedHistory = new ArrayList<>();
        matchedHistory.addAll(allHistory);
    }

    /**
     * A second call while searching does nothing; the list is not filtered until the text changes.
     */
    public void openSearch() {
        if (searching) return;
        searching = true;
        rootView.findViewById(R.id.bm_history_toolbar).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputField.setHint(R.string.search_history_data);
        inputField.requestFocus();
        KeyboardUtils.showKeyboard(inputField, host.activity);
    }

    /**
     * The keyboard hides at once here. setText("") in clearSearchInput fires the watcher, and
     * refreshList runs again so the full list returns even when applyQuery returns early.
     */
    public void closeSearch() {
        if (!searching) return;
        searching = false;
        KeyboardUtils.hideKeyboard(inputField, host.activity);
        clearSearchInput();
        refreshList();
        if (emptyVisible) {
            emptyView.setVisibility(View.GONE);
            emptyVisible = false;
        }
    }

    /**
     * Leaves the searching flag and the typed text as they are, so showSearchUi can restore the
     * same query.
     */
    public void hideSearchUi() {
        KeyboardUtils.hideKeyboard(inputField, host.activity);
        rootView.findViewById(R.id.bm_history_toolbar).setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * allHistory must be set before resetMatches copies it; while searching, applyQuery filters it
     * again with the current text.
     */
    public void reloadData() {
        if (host == null || host.adapter == null) return;
        allHistory = host.adapter.getItems();
        resetMatches();
        if (searching && inputField != null) {
            applyQuery(inputField.getText().toString());
        }
        // Ensures a search with no matches after reloading shows the empty view.
        if (searching && matchedHistory.size() == 0) {
            showEmptyView();
        }
    }

    public void applyTheme() {
        inputLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    public void clearSearchInput() {
        rootView.findViewById(R.id.bm_history_toolbar).setVisibility(View.VISIBLE);
        inputField.setText("");
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike openSearch, this neither checks nor sets the searching flag and keeps the current
     * hint.
     */
    public void showSearchUi() {
        rootView.findViewById(R.id.bm_history_toolbar).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputField.requestFocus();
        KeyboardUtils.showKeyboard(inputField, host.activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_on_page_close:
                // Close only calls the host's updateEmptyState; this method does not change the
                // searching flag.
                host.updateEmptyState();
                break;
            case R.id.find_on_page_input_clear:
                inputField.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the null check guards only the Enter test; the listed
        // actions and Enter only hide the keyboard, and the action is consumed.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils.hideKeyboard(inputField, host.activity);
            return true;
        }
        return false;
    }
}

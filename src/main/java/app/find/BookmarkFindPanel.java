/*
 * Filters bookmarks as the user types in a search bar and sends the result to the host's adapter.
 * reloadData must run first: it loads every bookmark from the database into allBookmarks and saves
 * the adapter's current items as sourceBookmarks, and until then applyQuery does nothing. Each
 * text change calls applyQuery, which copies allBookmarks into visibleBookmarks, removes entries
 * that do not match, and gives the rest to the adapter sorted by type; empty text restores
 * sourceBookmarks instead. openSearch and closeSearch swap the toolbar for the input bar and set
 * the searching flag, and emptyVisible mirrors the empty view so it is shown or hidden only when
 * its state changes.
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

import app.bookmark.BookmarkHost;
import app.database.BrowserDbManager;
import theme.ThemeManager;
import app.util.KeyboardUtils;

import com.android.webviewlib.entity.BookmarkItem;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书签查找管理类
 */
public class BookmarkFindPanel implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * rootView holds the toolbar, input bar, close and clear buttons; parentView holds the empty
     * view, as bindViews looks them up.
     */
    private final View rootView;
    private final View parentView;
    private final BookmarkHost host;

    private FrameLayout inputLayout;
    private AppCompatEditText inputField;
    private AppCompatImageView clearButton;
    private View emptyView;

    public List<BookmarkItem> sourceBookmarks;     //适配器中当前的书签列表，输入框为空时重新显示。

    public List<BookmarkItem> visibleBookmarks;    //记录匹配结果数据列表。

    private List<BookmarkItem> allBookmarks;	    //记录数据库中全部的书签数据。

    /**
     * True from openSearch until closeSearch; reloadData and the empty-list branch of applyQuery
     * only touch the list or empty view while it is set.
     */
    private boolean searching = false;
    private boolean emptyVisible = false;

    /**
     * Views are looked up at once, so both views must already be inflated; if either is null
     * bindViews returns early and every view field stays null.
     */
    public BookmarkFindPanel(BookmarkHost host, View rootView, View parentView) {
        this.host = host;
        this.rootView = rootView;
        this.parentView = parentView;
        bindViews();
    }

    //将sourceBookmarks数据列表刷新到页面上
    private void refreshList() {
        // sourceBookmarks is what the adapter held at the last reloadData, so this puts back the
        // unfiltered list.
        host.adapter.setItems(this.sourceBookmarks);
        host.adapter.notifyDataSetChanged();
    }

    //根据输入框内容进行筛选过滤数据，并刷新页面
    private void filterBookmarks(String queryStr) {
        // Matching is a case-insensitive substring test, done by lower-casing the query and both
        // fields with the default locale.
        String query = queryStr.toLowerCase();
        for (int i = 0; i < allBookmarks.size(); i++) {
            String title = allBookmarks.get(i).getTitle().toLowerCase();
            String url = allBookmarks.get(i).getUrl().toLowerCase();
            int type = allBookmarks.get(i).getType();
            boolean isFileNameContainKeyword = title.contains(query);
            boolean isUrlContainKeyword = url.contains(query);

            // Type 1 entries match on title only, others on title or URL. Example with query
            // "news": a type 0 entry titled "Daily" whose URL contains "news" stays, while a type
            // 1 entry with the same title and URL is removed. remove(Object) drops the first
            // element equal to the entry.
            if (!(type == 1) && !isFileNameContainKeyword && !isUrlContainKeyword) {
                visibleBookmarks.remove(allBookmarks.get(i));
            } else if (type == 1 && !isFileNameContainKeyword) {	//类型为1时只匹配标题
                visibleBookmarks.remove(allBookmarks.get(i));
            }
        }

        // An empty result shows the empty view; a non-empty one hides it only if it is currently
        // shown.
        if (visibleBookmarks.size() == 0) {
            showEmptyView();
        } else if (emptyVisible) {
            emptyView.setVisibility(View.GONE);
            emptyVisible = false;
        }

        sortList();	//排序

        host.adapter.setItems(visibleBookmarks);
        host.adapter.notifyDataSetChanged();
    }

    //排序
    private void sortList() {
        Collections.sort(visibleBookmarks, new Comparator<BookmarkItem>() {
            @Override
            public int compare(BookmarkItem o1, BookmarkItem o2) {
                // Sorts by type in descending order: for o1 of type 0 and o2 of type 1 the result
                // is 1 - 0 = 1, so type 1 entries come first. Collections.sort is stable, so
                // entries of the same type keep their order from allBookmarks.
                return o2.getType() - o1.getType();
            }
        });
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
        // Every change to the text runs applyQuery with the whole current text, including the
        // setText("") calls from the clear button and clearSearchInput.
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

    //根据输入框输入的内容过滤书签数据
    public void applyQuery(String queryStr) {
        // Before reloadData has filled allBookmarks, typing has no effect.
        if (allBookmarks == null || host == null) {
            return;
        }

        // With no bookmarks at all, nothing changes outside a search; during a search the empty
        // view is shown and the adapter gets the empty list.
        if (allBookmarks.size() == 0) {
            if (searching) {
                showEmptyView();
                host.adapter.setItems(allBookmarks);
                host.adapter.notifyDataSetChanged();
            }
            return;
        }

        // Each call starts again from the full list, so typing "abc" after "ab", or deleting back
        // to "a", never filters an already narrowed list.
        resetMatches();

        if (!TextUtils.isEmpty(queryStr)) {
            filterBookmarks(queryStr);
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

    public void resetMatches() {
        if (allBookmarks == null) {
            return;
        }
        // A new list is made each time, so removals for the next query never change the list
        // handed to the adapter for the previous one.
        visibleBookmarks = new ArrayList<>();
        visibleBookmarks.addAll(allBookmarks);
    }

    /**
     * A second call while already searching does nothing. No filtering happens here; the list only
     * changes once the text changes.
     */
    public void openSearch() {
        if (searching) return;
        searching = true;
        rootView.findViewById(R.id.bm_bookmark_toolbar).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputField.setHint(R.string.search_bookmark);
        inputField.requestFocus();
        KeyboardUtils.showKeyboard(inputField, host.getActivity());
    }

    /**
     * clearSearchInput's setText("") fires the watcher, which restores sourceBookmarks when
     * bookmarks exist; refreshList runs again so the list is also restored when applyQuery returns
     * early on a null or empty allBookmarks.
     */
    public void closeSearch() {
        if (!searching) return;
        searching = false;

        KeyboardUtils.hideKeyboard(inputField, host.getActivity());
        clearSearchInput();
        refreshList();
        if (emptyVisible) {
            emptyView.setVisibility(View.GONE);
            emptyVisible = false;
        }
    }

    /**
     * Unlike closeSearch this leaves the searching flag and the typed text alone, so showSearchUi
     * can bring the same query back.
     */
    public void hideSearchUi() {
        KeyboardUtils.hideKeyboard(inputField, host.getActivity());
        rootView.findViewById(R.id.bm_bookmark_toolbar).setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * allBookmarks and sourceBookmarks must be set before resetMatches and applyQuery read them.
     * Outside a search the adapter is not touched.
     */
    public void reloadData() {
        if (host == null || host.adapter == null) return;
        allBookmarks = BrowserDbManager.getInstance().getAllBookmarks();
        sourceBookmarks = host.adapter.getItems();
        resetMatches();
        if (searching && inputField != null) {
            applyQuery(inputField.getText().toString());
        }

        // Makes sure a search that ends up with no matches after reloading shows the empty view.
        if (searching && visibleBookmarks.size() == 0) {
            showEmptyView();
        }
    }

    public void applyTheme() {
        // Only the input bar's background follows night mode; it needs bindViews to have found
        // inputLayout.
        inputLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    public void clearSearchInput() {
        rootView.findViewById(R.id.bm_bookmark_toolbar).setVisibility(View.VISIBLE);
        inputField.setText("");
        inputLayout.setVisibility(View.GONE);
    }

    public void showSearchUi() {
        rootView.findViewById(R.id.bm_bookmark_toolbar).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputField.requestFocus();
        KeyboardUtils.showKeyboard(inputField, host.getActivity());
    }

    @Override
    public void onClick(View v) {
        // Close asks the host to exit the search. Clear empties the text, and the watcher then
        // restores the full list and hides the clear button.
        switch (v.getId()) {
            case R.id.find_on_page_close:
                host.exitSearch();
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
        // && binds tighter than ||, so the null check guards only the Enter test. Filtering
        // already ran on each keystroke, so the action just hides the keyboard, and returning true
        // consumes it.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils.hideKeyboard(inputField, host.getActivity());
            return true;
        }
        return false;
    }
}

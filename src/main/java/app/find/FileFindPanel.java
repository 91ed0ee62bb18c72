/*
 * Filters the host fragment's file list by file name as the user types. reloadData takes the
 * adapter's current files as allFiles. Each text change rebuilds matchedFiles from allFiles,
 * removes files whose name lacks the query, and gives the rest to the adapter; empty text gives
 * back allFiles. The keyboard is shown and hidden 200 ms late through java.util.Timer, and
 * searching and emptyVisible track search mode and the empty view.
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

import app.bookmark.OfflineFragment;
import theme.ThemeManager;
import app.util.KeyboardUtils;

import fast.explorer.web.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileFindPanel implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * rootView holds the download_tb toolbar and the input bar; parentView holds the empty view.
     */
    private View rootView;
    private View parentView;
    private OfflineFragment host;

    private FrameLayout inputLayout;
    private AppCompatEditText inputField;
    private AppCompatImageView clearButton;
    private View emptyView;

    /**
     * A copy of allFiles narrowed by the current query, made again on each text change.
     */
    private List<File> matchedFiles;

    /**
     * The list returned by the adapter's getFiles at the last reloadData; showAllFiles hands it
     * back to the adapter.
     */
    private List<File> allFiles;

    private boolean searching = false;
    private boolean emptyVisible = false;

    public FileFindPanel(OfflineFragment host, View rootView, View parentView) {
        this.host = host;
        this.rootView = rootView;
        this.parentView = parentView;
        bindViews();
    }

    /**
     * 刷新列表
     */
    private void applyQuery(String queryStr) {
        // Until reloadData finds at least one file, typing changes neither the list nor the empty
        // view.
        if (allFiles == null || allFiles.size() == 0 || host == null) {
            return;
        }
        resetMatches();
        if (!TextUtils.isEmpty(queryStr)) {
            filterFiles(queryStr);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            showAllFiles();
            clearButton.setVisibility(View.GONE);
            if (emptyVisible) {
                emptyView.setVisibility(View.GONE);
                emptyVisible = false;
            }
        }
    }

    //显示所有文件数据
    private void showAllFiles() {
        host.getAdapter().setFiles(allFiles);
        host.getAdapter().notifyDataSetChanged();
    }

    /**
     * 筛选数据列表
     */
    private void filterFiles(String queryStr) {
        // File.getName is only the last path segment, so folder names never match. For example,
        // "Notes.TXT" inside a folder "docs" matches the query "txt" but not "docs".
        String query = queryStr.toLowerCase();
        for (int i = 0; i < allFiles.size(); i++) {
            String title = allFiles.get(i).getName().toLowerCase();
            boolean isContainKeyword = title.contains(query);
            if (!isContainKeyword) {    //移除不包含关键字的项
                matchedFiles.remove(allFiles.get(i));
            }
        }

        // An empty result shows the empty view; a non-empty one hides it only if it is shown.
        if (matchedFiles.size() == 0) {
            showEmptyView();
        } else if (emptyVisible) {
            emptyView.setVisibility(View.GONE);
            emptyVisible = false;
        }

        // The adapter now holds matchedFiles; the next query builds a new list in resetMatches, so
        // this one is not changed later.
        host.getAdapter().setFiles(matchedFiles);
        host.getAdapter().notifyDataSetChanged();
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
        if (allFiles == null) return;
        matchedFiles = new ArrayList<>();
        matchedFiles.addAll(allFiles);
    }

    public void openSearch() {
        if (searching) return;
        searching = true;
        rootView.findViewById(R.id.download_tb).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputField.setHint(R.string.search);
        inputField.requestFocus();
        // The keyboard is requested 200 ms after focus, from the Timer's own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(inputField, host.activity);
            }
        }, 200);
    }

    public void closeSearch() {
        if (!searching) return;
        searching = false;

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(inputField, host.activity);
            }
        }, 200);

        // setText("") fires the watcher, which restores all files when any exist; showAllFiles
        // runs again so the list is also restored when applyQuery returns early.
        clearSearchInput();
        showAllFiles();

        if (emptyVisible) {
            emptyView.setVisibility(View.GONE);
            emptyVisible = false;
        }
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * allFiles must be set before resetMatches copies it; while searching, applyQuery then filters
     * it again with the current text.
     */
    public void reloadData() {
        if (host == null || host.getAdapter() == null) {
            return;
        }
        allFiles = host.getAdapter().getFiles();
        resetMatches();
        if (searching && inputField != null) {
            applyQuery(inputField.getText().toString());
        }

        // Ensures a search with no matching files after reloading shows the empty view.
        if (searching && matchedFiles.size() == 0) {
            showEmptyView();
        }
    }

    public void applyTheme() {
        inputLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    public void clearSearchInput() {
        rootView.findViewById(R.id.download_tb).setVisibility(View.VISIBLE);
        inputField.setText("");
        inputLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_on_page_close:
                // Close only calls the host's finishScan; this method does not change the
                // searching flag.
                host.finishScan();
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
        // && binds tighter than ||, so the null check guards only the Enter test; matching actions
        // only hide the keyboard and are consumed.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils.hideKeyboard(inputField, host.activity);
            return true;
        }
        return false;
    }
}

/*
 * A screen that hosts the bookmark UI in a single container and routes the Back key through its
 * layers. initView places a BookmarkHost under a fixed tag. onBackPressed first closes the top
 * folder-tree or new-folder fragment, then leaves edit mode, then leaves search, then steps back
 * in the shared page history. Only when none of these apply does Back close the screen.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.bookmark.BookmarkFolderTreeFragment;
import app.bookmark.BookmarkHost;
import app.bookmark.BookmarkNewFolderFragment;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import app.dialog2.FragmentSwitcher;

import app.tabs.TabHistoryFragment;

public class BookmarkActivity extends WebBaseActivity {

    /**
     * Opens this screen from any context, with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BookmarkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // This tag must match the one onBackPressed looks up, or Back would skip the host's edit,
        // search and history handling.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new BookmarkHost(), "BookmarkStyleAFragment").commit();
    }

    /**
     * Checks three fragment tags in a fixed order and removes only the first one found, with a
     * slide animation. This way one Back press closes one layer. It returns false when none is
     * present.
     */
    public boolean dismissTopFragment() {
        BookmarkFolderTreeFragment bookmarkFolderTreeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragmentBookmarkNewFolderFragment");
        if (bookmarkFolderTreeFragment != null) {
            FragmentSwitcher.removeFragment(this, bookmarkFolderTreeFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }
        BookmarkNewFolderFragment bookmarkNewFolderFragment = (BookmarkNewFolderFragment) getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment");
        if (bookmarkNewFolderFragment != null) {
            FragmentSwitcher.removeFragment(this, bookmarkNewFolderFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }
        BookmarkFolderTreeFragment folderTreeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
        if (folderTreeFragment != null) {
            FragmentSwitcher.removeFragment(this, folderTreeFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (dismissTopFragment()) {
            return;
        }
        BookmarkHost bookmarkHost = (BookmarkHost) getSupportFragmentManager().findFragmentByTag("BookmarkStyleAFragment");
        if (bookmarkHost != null) {
            if (bookmarkHost.isEditing()) {
                bookmarkHost.exitEditing();
                return;
            }
            if (bookmarkHost.isSearching()) {
                bookmarkHost.exitSearch();
                return;
            }
            if (TabHistoryFragment.pageHistory.peek() != -1) {
                bookmarkHost.goBack();
                return;
            }
        }
        super.onBackPressed();
    }
}

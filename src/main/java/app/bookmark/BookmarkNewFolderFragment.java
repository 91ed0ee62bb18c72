/*
 * Lets the user name a new bookmark folder, pick its parent and save it, then moves the given
 * items into that folder. The parent starts as the bookmark at the top of
 * TabHistoryFragment.pageHistory. If that lookup does not give exactly one entry, the parent is a
 * root item with id -1 instead, and BookmarkFolderTreeFragment can replace it through
 * setParentFolder. Saving writes the folder and reads it back by its url to learn its id. It then
 * re-parents each item, refreshes the host, and closes this screen and any folder-tree fragment
 * found by tag.
 */
package app.bookmark;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.android.webviewlib.entity.BookmarkItem;

import fast.explorer.web.browser.R;

import java.util.List;

import app.database.BrowserDbManager;
import app.dialog2.FragmentSwitcher;
import app.tabs.BaseTabFragment;
import app.tabs.TabHistoryFragment;
import theme.ThemeManager;
import app.util.KeyboardUtils;
import util.ToastUtils;

public class BookmarkNewFolderFragment extends BaseTabFragment implements View.OnClickListener {

    public Toolbar toolbar;
    private EditText folderNameInput;
    private AppCompatImageView saveButton;
    /**
     * The folder the new one goes under: its id becomes the parent id, and its level plus one
     * becomes the new folder's level.
     */
    private BookmarkItem parentFolder;
    private TextView parentFolderView;
    private final TabHistoryFragment host;
    /**
     * Items to move once the folder is saved; the same list reference is handed to the folder tree
     * when a parent is picked.
     */
    private final List<BookmarkItem> items;
    private TextView titleView;

    public BookmarkNewFolderFragment(TabHistoryFragment host, List<BookmarkItem> items) {
        this.host = host;
        this.items = items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_new_folder;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(rootView, inflater, savedInstanceState);
        toolbar = rootView.findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(folderNameInput, activity);
                activity.onBackPressed();
            }
        });
        titleView = rootView.findViewById(R.id.tool_bar_title);

        folderNameInput = rootView.findViewById(R.id.edit_folder_name);

        saveButton = rootView.findViewById(R.id.save_image);
        saveButton.setOnClickListener(this);

        parentFolderView = rootView.findViewById(R.id.select_parent_folder);
        parentFolderView.setOnClickListener(this);

        // Reads the top of pageHistory without removing it; only a result with exactly one entry
        // is taken as the parent.
        List<BookmarkItem> items = BrowserDbManager.getInstance().getBookmarkById(TabHistoryFragment.pageHistory.peek());

        if (items.size() == 1) {
            parentFolder = items.get(0);
            parentFolderView.setText(items.get(0).getTitle());
        } else {
            // This root entry matches the tree's root row (id -1, level -1), so a folder saved
            // under it gets level 0.
            parentFolder = new BookmarkItem();
            parentFolder.setId(-1);
            parentFolder.setFolderLevel(-1);
            parentFolder.setTitle(activity.getString(R.string.root_directory));
            parentFolderView.setText(R.string.root_directory);
        }
    }

    @Override
    protected Object loadData() {
        return super.loadData();
    }

    @Override
    protected void showData(Object obj) {
        super.showData(obj);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select_parent_folder) {
            KeyboardUtils.hideKeyboard(folderNameInput, activity);
            // Passes this fragment so the tree calls setParentFolder with the tapped folder
            // instead of moving items.
            FragmentSwitcher.replaceFragment((AppCompatActivity) activity, new BookmarkFolderTreeFragment(host, this, items),
                    "BookmarkFolderTreeFragmentBookmarkNewFolderFragment", R.anim.right_in, R.anim.right_out);
        } else if (id == R.id.save_image) {
            KeyboardUtils.hideKeyboard(folderNameInput, activity);
            String filename = folderNameInput.getText().toString();
            // A name made only of spaces is refused, but a name that passes is saved untrimmed.
            if (TextUtils.isEmpty(filename.trim())) {
                ToastUtils.showToast(activity, R.string.title_invalid);
                return;
            }
            BookmarkItem folderItem = new BookmarkItem();
            folderItem.setTitle(filename);
            // The current time in milliseconds is stored as the url so that getBookmarkByUrl can
            // find the saved row again below.
            folderItem.setUrl(String.valueOf(System.currentTimeMillis()));
            folderItem.setType(1);
            folderItem.setParentId(parentFolder.getId());
            folderItem.setCreateTime(System.currentTimeMillis());
            folderItem.setFolderLevel(parentFolder.getFolderLevel() + 1);
            // addBookmarkUnique returns a string resource id, which is shown as the toast whatever
            // the outcome.
            int msg = BrowserDbManager.getInstance().addBookmarkUnique(folderItem);
            ToastUtils.showToast(activity, msg);
            List<BookmarkItem> items = BrowserDbManager.getInstance().getBookmarkByUrl(folderItem.getUrl());
            // If the folder cannot be read back, its id is unknown, so nothing is moved and the
            // screen stays open.
            if (items.size() == 0) {
                return;
            }
            for (BookmarkItem item : this.items) {
                item.setParentId(items.get(0).getId());
                // The first row found by url supplies parent id and level; for example, a new
                // folder at level 1 puts each item at level 2.
                item.setFolderLevel(items.get(0).getFolderLevel() + 1);
                BrowserDbManager.getInstance().updateBookmark(item);
                BrowserDbManager.getInstance().updateFolderLevels(item);
            }
            if (null != host) {
                host.refresh();
            }
            FragmentSwitcher.removeFragment((AppCompatActivity) activity, this, R.anim.right_in, R.anim.right_out);
            // Also closes a folder-tree fragment registered under this tag, if one is found.
            BookmarkFolderTreeFragment fragment1 = (BookmarkFolderTreeFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
            if (fragment1 != null) {
                FragmentSwitcher.removeFragment((AppCompatActivity) activity, fragment1, R.anim.right_in, R.anim.right_out);
            }

        }
    }

    @Override
    public void refreshTabs() {
        super.refreshTabs();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getThemeColor());
        // Dark mode uses a fixed tint; otherwise the save icon follows the theme color.
        if (ThemeManager.getInstance().isDarkMode()) {
            saveButton.setColorFilter(-11775396, PorterDuff.Mode.SRC_IN);
        } else {
            saveButton.setColorFilter(ThemeManager.getInstance().getThemeColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Ignores null and updates both the stored parent and its label; the tree calls this before
     * closing, so initView must already have set parentFolderView.
     */
    public void setParentFolder(BookmarkItem parent) {
        if (null != parent) {
            this.parentFolder = parent;
            parentFolderView.setText(parent.getTitle());
        }
    }
}

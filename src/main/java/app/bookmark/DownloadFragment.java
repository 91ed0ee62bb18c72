/*
 * Shows the download list with category chips above it and a bottom bar that switches between
 * clearing everything and a multi-select edit mode with select all, share, delete and a
 * single-item menu. Tasks are loaded from DownloadRepository in the order the sort preference asks
 * for and handed to DownloadAdapter. They are also counted per MIME category in mimeCounts, which
 * drives the chips, and deletions decrement those counts and rebuild the chips when a category
 * empties. editMode, selectedFiles and filterType are the shared state, and syncAdapter must run
 * after any of them changes so the adapter reflects it. initView must run before showData, because
 * showData uses the adapter and views it creates, while a package receiver and DownloadHandler
 * react to installs and to the user leaving after a share.
 */
package app.bookmark;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.DownloadActivity;
import com.lzy.okserver.model.ProgressExtra1;

import app.adapter.DownloadAdapter;
import app.adapter.FileTypeAdapter;
import app.util.BundleStore;
import app.util.ClipboardUtil;
import app.dialog.HomeItemMenu;
import app.dialog2.BrowserDialogs;
import app.dialog2.MimeUtil;
import app.dialog3.DialogHelper;
import download.DownloadManager2;
import download.DownloadRepository;
import app.file.DownloadRequest;
import app.find.DownloadFindPanel;
import listener.ItemClickListener;
import download.DownloadTask;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.tabs.BaseTabFragment;
import theme.ThemeManager;
import app.util.ListUtils;
import util.ToastUtils;
import holder.DownloadViewHolder;

import fast.explorer.web.browser.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DownloadFragment extends BaseTabFragment implements View.OnClickListener, ItemClickListener<RecyclerView.ViewHolder> {

    /**
     * Key under which the selection list is kept in BundleStore across instance-state saves;
     * onSaveInstanceState writes it and initView reads it back.
     */
    private final   String                            selectFileKey     =
            DownloadFragment.class.getName() + ".KEY_SELECT_FILE";
    /**
     * Category currently applied to the list adapter; "all" means no category filter, and
     * deletions or chip taps set it back to "all" when its category disappears or the chip
     * selection is cleared.
     */
    public          String                            filterType        = "all";
    private         ViewGroup                         selectView;
    private         AppCompatImageView                selectIcon;
    private         TextView                          selectText;
    private         ViewGroup                         shareView;
    private         ViewGroup                         clearView;
    private         TextView                          clearText;
    private         AppCompatImageView                clearIcon;
    private         View                              moreView;
    private         RecyclerView                      typeRecycler;
    private         View                              emptyView;
    private         ViewGroup                         bottomBar;
    private         FileTypeAdapter                   fileTypeAdapter;
    private         DownloadAdapter                   listAdapter;
    /**
     * Tasks ticked in edit mode; it is final and mutated in place (cleared and refilled), and it
     * is passed to the list adapter by initView and again by every syncAdapter call.
     */
    private final   ArrayList<DownloadTask>            selectedFiles     =
            new ArrayList<>();
    /**
     * True while the bottom bar is in multi-select mode; initView restores it from the saved
     * bundle, and otherwise only enterEditMode and exitEditMode change it.
     */
    private         boolean                           editMode;
    /**
     * Set by updateSelectionUi when the selection count equals the filtered item count; the select
     * button reads it to choose between selecting everything and emptying the selection.
     */
    private         boolean                           allSelected;
    /**
     * Last task opened through openFile; packageReceiver compares the package name read from its
     * archive with newly installed packages.
     */
    private         DownloadTask                       currentFile;
    /**
     * Receives message 0 to poll the foreground app after a share started in edit mode.
     */
    private final   DownloadHandler                   handler           = new DownloadHandler(
            this);
    private         ActivityManager                   activityManager;
    /**
     * Package of the first foreground app seen by DownloadHandler after a share; it is filled only
     * while empty, so later polls compare against that first value.
     */
    private         String                            watchedPackage;
    /**
     * True from a share started in edit mode until request 900 returns or the launch throws;
     * DownloadHandler repolls only while it is set.
     */
    private         boolean                           waitingResult;
    public          DownloadFindPanel                  selectionHelper;
    /**
     * Task count per MIME category, rebuilt from every adapter task by refreshFileTypes and
     * decremented by the delete paths, so a category's last deletion can be detected.
     */
    private         HashMap<String, Integer>          mimeCounts;

    /**
     * Starts with no recorded share package and no pending share.
     */
    public DownloadFragment() {
        watchedPackage = null;
        waitingResult = false;
    }

    /**
     * Lets onDestroyView unregister the receiver only after onCreate registered it, and not twice.
     */
    private boolean                                   receiverRegistered;
    private final   BroadcastReceiver packageReceiver    = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Acts only when the auto-delete-after-install preference is on (it defaults to off)
            // and a file has been opened from this fragment.
            if (AppPrefs.getInstance().getBoolean(
                    "prisario_auto_delete_apk_after_installed", false)) {
                if (DownloadFragment.this.currentFile != null) {
                    String dataString = intent.getDataString();
                    // Reads the package name from the opened file's archive; a file that cannot be
                    // read as a package yields null and nothing is deleted.
                    PackageInfo packageArchiveInfo =
                            context.getPackageManager().getPackageArchiveInfo(
                                    DownloadFragment.this.currentFile.filePath, 1);
                    // The broadcast data is a package URI, so a substring match against the
                    // archive's package name ties this install event to the opened file.
                    if (packageArchiveInfo != null && dataString != null && dataString.contains(
                            packageArchiveInfo.packageName)) {
                        // Deleting, then syncing, then refreshing the empty state follows the same
                        // order as the other delete paths.
                        DownloadFragment.this.deleteFile(
                                DownloadFragment.this.currentFile);
                        DownloadFragment.this.syncAdapter();
                        DownloadFragment.this.updateEmptyState();
                    }
                }
            }
        }
    };

    /**
     * Uses the adapter's filtered count, so a filter that leaves no visible rows shows the empty
     * view and hides the bottom bar; having no visible rows also leaves edit mode.
     */
    private void updateEmptyState() {
        emptyView.setVisibility(
                listAdapter.getFilteredCount() > 0 ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(
                listAdapter.getFilteredCount() > 0 ? View.VISIBLE : View.GONE);
        if (listAdapter.getFilteredCount() < 1) {
            exitEditMode();
        }
    }

    private void showClearDialog() {
        DialogHelper.DialogBuilder dialogBuilder;
        // In edit mode the button deletes the selection; outside it the button clears every
        // download.
        if (editMode) {
            // An empty selection only shows a toast and opens no dialog.
            if (selectedFiles.isEmpty()) {
                ToastUtils.showToast(activity, R.string.select_empty);
                return;
            }
            dialogBuilder = BrowserHelper.buildThemedDialog(activity);
            dialogBuilder.title = getString(R.string.delete);
            dialogBuilder.message = getString(R.string.delete_download_tip);
            dialogBuilder.negativeText = getString(R.string.cancel);
            dialogBuilder.positiveText = getString(R.string.confirm);
            dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // deleteFiles reads the selected tasks' categories before the list is cleared;
                    // syncAdapter then pushes the empty selection to the adapter before
                    // updateEmptyState checks what remains.
                    DownloadFragment.this.deleteFiles(
                            DownloadFragment.this.selectedFiles);
                    DownloadFragment.this.selectedFiles.clear();
                    DownloadFragment.this.syncAdapter();
                    DownloadFragment.this.updateEmptyState();
                }
            };
        } else {
            dialogBuilder = BrowserHelper.buildThemedDialog(activity);
            dialogBuilder.title = getString(R.string.clear);
            dialogBuilder.message = getString(R.string.clear_download_tip);
            dialogBuilder.negativeText = getString(R.string.cancel);
            dialogBuilder.positiveText = getString(R.string.confirm);
            dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // clearAll empties the manager and the adapter and rebuilds the chips;
                    // filterType is left as it was.
                    DownloadFragment.this.clearAll();
                    DownloadFragment.this.syncAdapter();
                    DownloadFragment.this.updateEmptyState();
                }
            };
        }
        DialogHelper.showDialog(activity, dialogBuilder);
    }

    /**
     * Rebuilds the category chips and mimeCounts from all the adapter's items. Chips appear in
     * the order their first item takes after sorting, and each category's count is the number of
     * items in it.
     */
    private void refreshFileTypes() {
        // Tasks are ordered by sortByMimeType first, so for example [video, image, video] becomes
        // [image, video, video]: the image task's category gets the first chip with count 1 and
        // the video category the second with count 2. Any exception is swallowed, leaving the
        // earlier chip adapter in place.
        try {
            List<DownloadTask> primaryItems = listAdapter.getAllTasks();
            ArrayList arrayList = new ArrayList();
            mimeCounts = new HashMap<>();
            for (DownloadTask task : sortByMimeType(primaryItems)) {
                String mimeTypeString =
                        MimeUtil.getMimeCategory(((ProgressExtra1) task.extra).mMimeType);
                // The first task of a category appends its chip and starts the count at 1; later
                // tasks of that category only increment it.
                if (!mimeCounts.containsKey(mimeTypeString)) {
                    arrayList.add(mimeTypeString);
                    mimeCounts.put(mimeTypeString, 1);
                } else {
                    HashMap<String, Integer> hashMap = mimeCounts;
                    hashMap.put(mimeTypeString,
                            hashMap.get(mimeTypeString).intValue() + 1);
                }
            }
            FileTypeAdapter newTypeAdapter =
                    new FileTypeAdapter(activity, arrayList, this);
            fileTypeAdapter = newTypeAdapter;
            typeRecycler.setAdapter(newTypeAdapter);
            fileTypeAdapter.notifyDataSetChanged();
            // The chip row is visible (0, View.VISIBLE) only with two or more categories, and gone
            // (8, View.GONE) with one or none.
            int i = 8;
            if (arrayList.size() >= 2) {
                i = 0;
            }
            typeRecycler.setVisibility(i);
        } catch (Exception e) {
        }
    }

    /**
     * Pushes editMode, selectedFiles and filterType to the adapter; call it after changing any of
     * them. It does nothing before initView creates the adapter.
     */
    private void syncAdapter() {
        DownloadAdapter downloadAdapter = listAdapter;
        if (downloadAdapter != null) {
            downloadAdapter.setSelectionMode(editMode);
            listAdapter.setSelectedItems(selectedFiles);
            listAdapter.setFilterType(filterType);
        }
    }

    /**
     * Refreshes the activity title and bottom bar buttons from the current selection count; every
     * selection change is followed by a call here.
     */
    private void updateSelectionUi() {
        int countItems = ListUtils.getSize(selectedFiles);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setSelectedTitle(countItems);
        }
        // With no visible rows and nothing selected both counts are 0, so the button then offers
        // deselect all.
        boolean everySelected = countItems == listAdapter.getFilteredCount();
        allSelected = everySelected;
        selectIcon.setImageResource(
                everySelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectText.setText(allSelected ? R.string.deselect_all :
                R.string.select_all);
        boolean singleSelected = false;
        // Share and delete need at least one selected item, while the more menu acts on exactly
        // one, so two selected items disable it.
        shareView.setEnabled(countItems != 0);
        ThemeManager.getInstance().setEnabledTint(shareView, countItems != 0);
        clearView.setEnabled(countItems != 0);
        ThemeManager.getInstance().setEnabledTint(clearView, countItems != 0);
        View view = moreView;
        if (countItems == 1) {
            singleSelected = true;
        }
        view.setEnabled(singleSelected);
        ThemeManager themeManager = ThemeManager.getInstance();
        View view2 = moreView;
        // Tints the more button from the enabled state set just above.
        themeManager.setEnabledTint(view2, view2.isEnabled());
    }

    private void openFile(DownloadTask task) {
        // Remembered before launching so packageReceiver can match an install that follows.
        currentFile = task;
        try {
            // Falls back to the wildcard type when the task has no ProgressExtra1 extra.
            String str =
                    task.extra instanceof ProgressExtra1 ? ((ProgressExtra1) task.extra).mMimeType :
                            "*/*";
            startActivity(BrowserHelper.createOpenFileIntentWithType(activity, task, str));
            Serializable serializable = task.extra;
            // Marks the file as opened, persists that through the repository and resyncs the
            // adapter.
            if (serializable instanceof ProgressExtra1) {
                ((ProgressExtra1) serializable).isOpenedFile = 1;
                DownloadRepository.update(task);
                syncAdapter();
            }
        } catch (Exception e) {
            // If launching with the explicit type throws, a second intent built by
            // createOpenFileIntent is tried and its failure is ignored.
            try {
                startActivity(BrowserHelper.createOpenFileIntent(activity, task));
            } catch (Exception ignored) {
            }
        }
    }

    private void clearAll() {
        // The download manager is cleared even when no adapter exists yet; mimeCounts is cleared
        // only alongside the adapter, and refreshFileTypes then replaces it.
        DownloadManager2.getInstance().clearAll();
        DownloadAdapter downloadAdapter = listAdapter;
        if (downloadAdapter != null) {
            downloadAdapter.clearItems();
            mimeCounts.clear();
            refreshFileTypes();
        }
    }

    private void deleteFile(DownloadTask task) {
        // Removes the task from the manager and then the adapter first, so a chip rebuild below
        // counts only the tasks that remain.
        try {
            DownloadManager2.getInstance().remove(task);
            DownloadAdapter downloadAdapter = listAdapter;
            if (downloadAdapter != null) {
                downloadAdapter.removeItem(task);
            }
            // The cast expects a ProgressExtra1 extra; any exception here is swallowed after the
            // task has already been removed.
            String mimeTypeString =
                    MimeUtil.getMimeCategory(((ProgressExtra1) task.extra).mMimeType);
            // Example: with 3 tasks in a category, deleting one leaves a count of 2; deleting the
            // last one resets the filter to "all" if that category was shown and rebuilds the
            // chips without it. A missing count throws and is swallowed.
            if (mimeCounts.get(mimeTypeString).intValue() > 1) {
                mimeCounts.put(mimeTypeString,
                        mimeCounts.get(mimeTypeString).intValue() - 1);
            } else {
                if (filterType.equals(mimeTypeString)) {
                    filterType = "all";
                }
                refreshFileTypes();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Batch form of deleteFile: the manager and the adapter drop all given tasks at once, then
     * each task adjusts its category count in turn.
     */
    private void deleteFiles(ArrayList<DownloadTask> arrayList) {
        try {
            DownloadManager2.getInstance().removeAll(arrayList);
            DownloadAdapter downloadAdapter = listAdapter;
            if (downloadAdapter != null) {
                downloadAdapter.removeItems(arrayList);
            }
            for (DownloadTask file : arrayList) {
                String mimeCategory =
                        MimeUtil.getMimeCategory(((ProgressExtra1) file.extra).mMimeType);
                // A missing or last count triggers a rebuild from the adapter, which already lacks
                // every deleted task. Example: two selected tasks that are the only two in their
                // category: the first decrements 2 to 1, the second sees 1, resets that filter and
                // rebuilds without the category.
                if (!mimeCounts.containsKey(mimeCategory) ||
                    mimeCounts.get(mimeCategory).intValue() <= 1) {
                    if (filterType.equals(mimeCategory)) {
                        filterType = "all";
                    }
                    refreshFileTypes();
                } else {
                    mimeCounts.put(mimeCategory,
                            mimeCounts.get(mimeCategory).intValue() - 1);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void shareFiles(List<DownloadTask> list) {
        try {
            // Builds one URI per task: from API 24 a FileProvider URI with the package name plus
            // ".fileprovider" as authority, since file URIs cannot be passed to other apps there,
            // and a plain file URI before that.
            ArrayList arrayList = new ArrayList(list.size());
            for (DownloadTask file : list) {
                arrayList.add(Build.VERSION.SDK_INT >= 24 ?
                              FileProvider.getUriForFile(activity,
                                      activity.getPackageName() + ".fileprovider",
                                      new File(file.filePath)) :
                              Uri.fromFile(new File(file.filePath)));
            }
            Intent intent;
            // A single file is sent with its own MIME type; any other count, zero included, uses
            // SEND_MULTIPLE with the wildcard type.
            if (list.size() == 1) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType(
                        list.get(0).extra instanceof ProgressExtra1 ? ((ProgressExtra1) list.get(0).extra).mMimeType :
                                "*/*");
                intent.putExtra("android.intent.extra.STREAM",
                        (Parcelable) arrayList.get(0));
            } else {
                Intent multipleIntent =
                        new Intent("android.intent.action.SEND_MULTIPLE");
                multipleIntent.setType("*/*");
                multipleIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
                intent = multipleIntent;
            }
            // Request code 900 is matched in onActivityResult to end the wait for the share.
            startActivityForResult(intent, 900);
            // Only in edit mode: the first poll runs after 300 ms, and any queued poll is removed
            // first so only one polling chain runs.
            if (editMode) {
                waitingResult = true;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 300);
            }
        } catch (Exception e) {
            // A launch that throws leaves the wait flag cleared.
            waitingResult = false;
        }
    }

    private void shareFile(DownloadTask task) {
        // Wraps one task in a list for shareFiles; clearing that list afterwards leaves the intent
        // untouched, since its URIs were collected into a separate list.
        ArrayList arrayList = new ArrayList();
        arrayList.add(task);
        shareFiles(arrayList);
        arrayList.clear();
    }

    private void confirmDeleteItem(final DownloadViewHolder holder) {
        // Only the confirm callback acts: it deletes the row's task, then resyncs the adapter and
        // the empty state.
        BrowserDialogs.showDeleteDialog(activity, new BrowserDialogs.DialogListener() {
            @Override
            public void onConfirmed() {
                DownloadFragment.this.deleteFile(holder.task);
                DownloadFragment.this.syncAdapter();
                DownloadFragment.this.updateEmptyState();
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onDismiss() {
            }
        }, getString(R.string.confirm_file_delete));
    }

    private void showItemMenu(final DownloadViewHolder holder, View view,
                              final boolean isFinished) {
                      // Menu positions map to these arrays: finished tasks get open with, copy
                      // link, rename, share and delete at 0 to 4, unfinished ones copy link and
                      // delete at 0 and 1; onSelect below must stay in step with them.
                      int[] menuItems = isFinished ?
                                new int[]{R.string.open_with, R.string.copy_link,
                                          R.string.rename, R.string.ac_share,
                                          R.string.delete} :
                                new int[]{R.string.copy_link, R.string.delete};
        HomeItemMenu menu = new HomeItemMenu(activity, menuItems, true);
        menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
            @Override
            public void onSelect(int i) {
                // Index 1 of the finished menu is copy link, handled in the final else of this
                // block.
                if (isFinished) {
                    if (i == 0) {
                        DownloadFragment.this.openFile(holder.task);
                    } else if (i != 1) {
                        if (i == 2) {
                            BrowserDialogs.showRenameFileDialog(activity,
                                    holder.task,
                                    new BrowserDialogs.DialogListener() {
                                        @Override
                                        public void onConfirmed() {
                                            // After a rename the row is rebound and the list
                                            // reloaded with the same three-way sort-preference
                                            // choice that showData uses.
                                            holder.bind(holder.task);
                                            String str = AppPrefs.getInstance().getString(
                                                    "prisario_download_sort_by", "date");
                                            if ("type".equals(str)) {
                                                DownloadFragment.this.loadFilesByType();
                                            } else if ("fileName".equals(str)) {
                                                DownloadFragment.this.loadSortedFiles(
                                                        true, str);
                                            } else {
                                                DownloadFragment.this.loadFiles(
                                                        str);
                                            }
                                        }

                                        @Override
                                        public void onNegative() {
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }
                                    });
                        } else if (i == 3) {
                            DownloadFragment.this.shareFile(holder.task);
                        } else if (i == 4) {
                            DownloadFragment.this.confirmDeleteItem(holder);
                        }
                    } else {
                        ClipboardUtil.copyText(DownloadFragment.this.activity, holder.task.url);
                        ToastUtils.showToast(DownloadFragment.this.activity,
                                R.string.menu_copy_succeed);
                    }
                } else if (i == 0) {
                    ClipboardUtil.copyText(DownloadFragment.this.activity, holder.task.url);
                    ToastUtils.showToast(DownloadFragment.this.activity,
                            R.string.menu_copy_succeed);
                } else if (i == 1) {
                    DownloadFragment.this.confirmDeleteItem(holder);
                }
            }
        });
        // The menu is anchored at the vertical screen position of the clicked view.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        menu.showAtLocation(view, 8388661, 0, location[1]);
    }

    /**
     * Opens the search panel after leaving edit mode; it acts only inside DownloadActivity and
     * resets the category filter to "all" with no chip selected.
     */
    public void initFileTypeFilter() {
        if (editMode) {
            exitEditMode();
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setInterceptMode(true);
            // A new panel is created on every call, bound to the activity's download header and
            // this fragment's root view.
            selectionHelper = new DownloadFindPanel(this,
                    activity.findViewById(R.id.download_header), rootView);
            selectionHelper.clearSearchInput();
            selectionHelper.reloadData();
            selectionHelper.openSearch();
            selectionHelper.applyTheme();
            filterType = "all";
            // -1 clears the chip selection so it matches the "all" filter.
            fileTypeAdapter.toggleSelection(-1);
            listAdapter.setFilterType(filterType);
            fileTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when already in edit mode; otherwise it switches the bottom bar to its
     * selection buttons, preselects the given task unless it is null, and closes a running search.
     */
    public void enterEditMode(DownloadTask task) {
        if (!editMode) {
            editMode = true;
            selectView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            clearText.setText(R.string.delete);
            clearIcon.setImageResource(R.drawable.ic_delete_24dp);
            moreView.setVisibility(View.VISIBLE);
            if (task != null) {
                selectedFiles.add(task);
            }
            syncAdapter();
            updateSelectionUi();
            if (activity instanceof DownloadActivity) {
                ((DownloadActivity) activity).setSelectionMode(true);
            }
            // updateEmptyView closes the search panel, so a running search ends once edit mode
            // starts.
            if (isHelperRunning()) {
                updateEmptyView();
            }
        }
    }

    /**
     * Undoes enterEditMode and drops the selection; clear is re-enabled here because
     * updateSelectionUi disables it whenever the selection is empty.
     */
    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            selectView.setVisibility(View.GONE);
            selectIcon.setImageResource(R.drawable.ic_select_all);
            selectText.setText(R.string.select_all);
            shareView.setVisibility(View.GONE);
            clearView.setEnabled(true);
            ThemeManager.getInstance().setEnabledTint(clearView, true);
            clearText.setText(R.string.clear);
            clearIcon.setImageResource(R.drawable.ic_delete_24dp);
            moreView.setVisibility(View.GONE);
            selectedFiles.clear();
            syncAdapter();
            if (activity instanceof DownloadActivity) {
                ((DownloadActivity) activity).setSelectionMode(false);
            }
        }
    }

    /**
     * Closes any open search and releases the activity's intercept mode, then shows the empty view
     * only when the adapter has no items at all, unlike updateEmptyState, which uses the filtered
     * count.
     */
    public void updateEmptyView() {
        DownloadFindPanel helper = selectionHelper;
        if (helper != null) {
            helper.closeSearch();
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setInterceptMode(false);
        }
        View view = emptyView;
        int i = 8;
        if (listAdapter != null && listAdapter.getItemCount() == 0) {
            i = 0;
        }
        view.setVisibility(i);
    }

    public DownloadAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Returns 0 before initView creates the adapter.
     */
    public int getItemCount() {
        DownloadAdapter downloadAdapter = listAdapter;
        if (downloadAdapter == null) {
            return 0;
        }
        return downloadAdapter.getItemCount();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * False when no search panel has been created.
     */
    public boolean isHelperRunning() {
        DownloadFindPanel helper = selectionHelper;
        if (helper != null) {
            return helper.isSearching();
        }
        return false;
    }

    /**
     * Passes the sort key through with name ordering off.
     */
    public void loadFiles(String sortBy) {
        loadSortedFiles(false, sortBy);
    }

    public void loadSortedFiles(boolean sortByName, String str) {
        // Both repository queries get the same sort arguments: the first returns all tasks, the
        // second the finished ones.
        listAdapter.setItems(
                DownloadRepository.queryAllSorted(sortByName, str),
                DownloadRepository.queryFinishedSorted(sortByName,
                        str));
    }

    public void loadFilesByType() {
        // Both lists are grouped by MIME type with sortByMimeType before the adapter receives
        // them.
        List<DownloadTask> sortByMimeType =
                sortByMimeType(DownloadRepository.queryAll(false));
        listAdapter.setItems(sortByMimeType,
                sortByMimeType(DownloadRepository.queryFinished(false)));
    }

    /**
     * Back first leaves edit mode and then closes search; true means the press was consumed, false
     * leaves it to the caller.
     */
    public boolean onBackPressed() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        if (isHelperRunning()) {
            updateEmptyView();
            return true;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view,
                                   int i) {
        // A long press on a download row starts edit mode with that row selected, or toggles the
        // row when already in edit mode; true is returned either way so the press is consumed.
        if (viewHolder instanceof DownloadViewHolder) {
            DownloadViewHolder holder = (DownloadViewHolder) viewHolder;
            if (editMode) {
                toggleSelection(holder);
            } else {
                enterEditMode(holder.task);
                updateSelectionUi();
            }
        }
        return true;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
        if (viewHolder instanceof DownloadViewHolder) {
            final DownloadViewHolder holder = (DownloadViewHolder) viewHolder;
            if (editMode) {
                toggleSelection(holder);
            } else if (view.getId() == R.id.item_progress) {
                Log.d("devlog", "mFile.status = " + holder.task.status);
                DownloadRequest downloadTask =
                        DownloadManager2.getInstance().getRequest(holder.task.key);
                if (downloadTask != null) {
                    int status = holder.task.status;
                    if (status == 0) {
                        downloadTask.start();
                    } else if (status == 2) {
                        downloadTask.pause();
                    } else if (status == 3 || status == 4) {
                        downloadTask.start();
                    }
                }
            } else if (view.getId() == R.id.item_menu_more) {
                // Status 5 is the only status treated as finished, and it selects the full item
                // menu.
                boolean finished = true;
                if (holder.task.status != 5) {
                    finished = false;
                }
                showItemMenu(holder, view, finished);
            } else if (holder.task.status == 5) {
                openFile(holder.task);
            }
        }
        // A chip tap leaves edit mode and search, then lets the chip adapter toggle that position;
        // when it reports -1 the filter returns to "all", otherwise it takes the chip's type.
        if (viewHolder instanceof FileTypeAdapter.FileTypeHolder) {
            exitEditMode();
            updateEmptyView();
            fileTypeAdapter.toggleSelection(i);
            filterType =
                    fileTypeAdapter.getSelectedPosition() == -1 ? "all" : ((FileTypeAdapter.FileTypeHolder) viewHolder).getType();
            listAdapter.setFilterType(filterType);
            fileTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets each task's sortIndex from its MIME type and sorts the given list in place, returning
     * that same list.
     */
    public List<DownloadTask> sortByMimeType(List<DownloadTask> list) {
        for (int i = 0; i < list.size(); i++) {
            DownloadTask task = list.get(i);
            String mimeTypeString = "*/*";
            if (task.extra instanceof ProgressExtra1) {
                mimeTypeString = ((ProgressExtra1) task.extra).mMimeType;
            }
            // Ranks: image 1, video 2, audio 3, PDF 4, Android package 5, text 6, and empty or
            // anything else 7. The prefix checks run before the exact package and PDF checks, so a
            // type such as text/pdf ranks as text (6).
            if (TextUtils.isEmpty(mimeTypeString)) {
                task.sortIndex = 7;
            } else if (mimeTypeString.startsWith("audio")) {
                task.sortIndex = 3;
            } else if (mimeTypeString.startsWith("image")) {
                task.sortIndex = 1;
            } else if (mimeTypeString.startsWith("text")) {
                task.sortIndex = 6;
            } else if (mimeTypeString.startsWith("video")) {
                task.sortIndex = 2;
            } else if (mimeTypeString.equals(
                    "application/vnd.android.package-archive")) {
                task.sortIndex = 5;
            } else if (mimeTypeString.contains("pdf")) {
                task.sortIndex = 4;
            } else {
                task.sortIndex = 7;
            }
        }
        // Collections.sort is stable, so tasks of equal rank keep the order the repository
        // returned. Subtraction cannot overflow with ranks from 1 to 7.
        Collections.sort(list, new Comparator<DownloadTask>() {
            public int compare(DownloadTask first, DownloadTask second) {
                return first.sortIndex - second.sortIndex;
            }
        });
        return list;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view,
                               int i, MotionEvent motionEvent) {
        // Touch events are never consumed.
        return false;
    }

    /**
     * Flips the row's checkbox and mirrors the new state in selectedFiles, then refreshes the
     * title and buttons.
     */
    public void toggleSelection(DownloadViewHolder holder) {
        boolean checked = !holder.checkBox.isChecked();
        holder.checkBox.setChecked(checked);
        if (checked) {
            selectedFiles.add(holder.task);
        } else {
            selectedFiles.remove(holder.task);
        }
        updateSelectionUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_style_b;
    }

    @Override
    protected void showData(Object data) {
        // Loads with the sort preference, defaulting to "date": "type" groups by MIME type,
        // "fileName" sorts by name, and any other value goes to loadFiles unchanged.
        super.showData(data);
        String str =
                AppPrefs.getInstance().getString("prisario_download_sort_by", "date");
        if ("type".equals(str)) {
            loadFilesByType();
        } else if ("fileName".equals(str)) {
            loadSortedFiles(true, str);
        } else {
            loadFiles(str);
        }
        // Chips and empty state are computed after loading because both read the adapter's items.
        refreshFileTypes();
        updateEmptyState();
        // Restores the edit-mode buttons from editMode, which initView may have read from the
        // saved bundle.
        selectView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        shareView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        moreView.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle bundle) {
        // Kept for DownloadHandler's foreground-task check.
        activityManager = (ActivityManager) this.activity.getSystemService(
                Context.ACTIVITY_SERVICE);
        // On recreation the selection comes from BundleStore and edit mode from the bundle, both
        // before the adapter is built so it starts with them.
        if (bundle != null) {
            List list =
                    (List) BundleStore.get(selectFileKey, true);
            if (list != null) {
                selectedFiles.addAll(list);
            }
            editMode = bundle.getBoolean("KEY_CHECK_MODULE", false);
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.download_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        listAdapter = new DownloadAdapter(activity);
        listAdapter.setSelectionMode(editMode);
        listAdapter.setSelectedItems(selectedFiles);
        // This fragment receives the adapter's item clicks, long clicks and touches.
        listAdapter.setListener(this);
        recyclerView.setAdapter(listAdapter);
        emptyView = view.findViewById(R.id.download_empty);
        bottomBar = (ViewGroup) view.findViewById(R.id.download_bottom_bar);
        selectView = (ViewGroup) view.findViewById(R.id.download_select);
        selectView.setOnClickListener(this);
        selectIcon =
                (AppCompatImageView) view.findViewById(R.id.download_select_icon);
        selectText = (TextView) view.findViewById(R.id.download_select_text);
        shareView = (ViewGroup) view.findViewById(R.id.download_share);
        shareView.setOnClickListener(this);
        clearView = (ViewGroup) view.findViewById(R.id.download_clear);
        clearView.setOnClickListener(this);
        clearText = (TextView) view.findViewById(R.id.download_clear_text);
        clearIcon =
                (AppCompatImageView) view.findViewById(R.id.download_clear_icon);
        moreView = view.findViewById(R.id.more);
        moreView.setOnClickListener(this);
        typeRecycler = (RecyclerView) view.findViewById(R.id.file_type_recyclerview);
        // The chip row scrolls horizontally; refreshFileTypes sets its adapter later.
        typeRecycler.setLayoutManager(
                new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the share request ends the wait, which stops DownloadHandler's repolling.
        if (requestCode == 900) {
            waitingResult = false;
        }
    }

    public void onClick(View view) {
        // Select all replaces the selection: it is emptied, then refilled from the adapter's
        // primary items unless everything was already selected, in which case it stays empty.
        if (view.getId() == R.id.download_select) {
            selectedFiles.clear();
            if (!allSelected) {
                selectedFiles.addAll(listAdapter.getPrimaryItems());
            }
            syncAdapter();
            updateSelectionUi();
        } else if (view.getId() == R.id.download_share) {
            if (selectedFiles.isEmpty()) {
                ToastUtils.showToast(activity, R.string.select_empty);
            } else {
                shareFiles(selectedFiles);
            }
        } else if (view.getId() == R.id.download_clear) {
            showClearDialog();
        } else if (view.getId() == R.id.more && selectedFiles.size() == 1) {
            HomeItemMenu menu = new HomeItemMenu(this.activity,
                    new int[]{R.string.open_with, R.string.copy_link,
                              R.string.rename}, true);
            menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
                @Override
                public void onSelect(int i) {
                    // Open and copy fall through to exitEditMode; rename returns early and leaves
                    // edit mode only once the rename is confirmed, and any other index returns
                    // with no change.
                    if (i == 0) {
                        DownloadFragment fragment = DownloadFragment.this;
                        fragment.openFile(fragment.selectedFiles.get(0));
                    } else if (i == 1) {
                        DownloadFragment fragment = DownloadFragment.this;
                        ClipboardUtil.copyText(DownloadFragment.this.activity,
                                fragment.selectedFiles.get(0).url);
                        ToastUtils.showToast(DownloadFragment.this.activity,
                                R.string.menu_copy_succeed);
                    } else if (i == 2) {
                        BrowserDialogs.showRenameFileDialog(activity,
                                selectedFiles.get(0),
                                new BrowserDialogs.DialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        // Edit mode is left before reloading, which also empties
                                        // the selection.
                                        DownloadFragment.this.exitEditMode();
                                        String str =
                                                AppPrefs.getInstance().getString("prisario_download_sort_by", "date");
                                        if ("type".equals(str)) {
                                            DownloadFragment.this.loadFilesByType();
                                        } else if ("fileName".equals(str)) {
                                            DownloadFragment.this.loadSortedFiles(
                                                    true, str);
                                        } else {
                                            DownloadFragment.this.loadFiles(
                                                    str);
                                        }
                                    }

                                    @Override
                                    public void onNegative() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                        return;
                    } else {
                        return;
                    }
                    exitEditMode();
                }
            });
            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            // Placed above the bottom bar by three menu item heights, one per entry, minus a
            // further 19 px.
            menu.showAtLocation(view, 8388661, 0,
                    location[1] - getResources().getDimensionPixelSize(
                            R.dimen.main_menu_item_height) * 3 - 19);
            // For a task whose status is not 5, open with and rename are disabled and recolored,
            // leaving copy link as the only active entry.
            if (selectedFiles.get(0).status != 5) {
                menu.items[0].setEnabled(false);
                menu.items[0].setTextColor(-7829368);
                menu.items[2].setEnabled(false);
                menu.items[2].setTextColor(-7829368);
            }
        }
    }

    /**
     * Registers the receiver on the activity for added and replaced packages; the package data
     * scheme is needed because these broadcasts carry package URIs, which a filter without a
     * scheme would not match.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addDataScheme("package");
            activity.registerReceiver(packageReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    public void onDestroyView() {
        // Unregisters only when onCreate registered the receiver and the activity is still set.
        if (!(activity == null || !receiverRegistered)) {
            activity.unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
        super.onDestroyView();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The selection list goes to BundleStore under selectFileKey instead of into the bundle;
        // only the edit-mode flag is written to the bundle.
        BundleStore.put(selectFileKey, selectedFiles);
        bundle.putBoolean("KEY_CHECK_MODULE", editMode);
    }

    /**
     * Polls the foreground task while a share is pending and leaves edit mode
     * once the user switches to an app other than this one or the share target.
     */
    public static class DownloadHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the fragment reachable.
         */
        private final WeakReference<DownloadFragment> fragmentRef;

        DownloadHandler(DownloadFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            DownloadFragment fragment = fragmentRef.get();
            // Handles only message 0, which shareFiles posts, and only while the fragment is still
            // attached to an activity.
            if (message.what == 0 && fragment != null && fragment.getActivity() != null) {
                ActivityManager.RunningTaskInfo runningTaskInfo =
                        fragment.activityManager.getRunningTasks(
                                1).get(0);
                // The first poll records whichever package is in front as the one to tolerate
                // while the share is pending.
                if (TextUtils.isEmpty(fragment.watchedPackage)) {
                    fragment.watchedPackage = runningTaskInfo.topActivity.getPackageName();
                }
                String packageName = runningTaskInfo.topActivity.getPackageName();
                // While this app or the recorded package is in front, polling repeats every 30 ms
                // as long as the share result is pending; any other package in front ends edit
                // mode and stops the polling.
                if (packageName.equals(fragment.activity.getPackageName()) || packageName.equals(
                        fragment.watchedPackage)) {
                    if (fragment.waitingResult) {
                        sendEmptyMessageDelayed(0, 30);
                    }
                } else {
                    fragment.exitEditMode();
                }
            }
        }
    }
}

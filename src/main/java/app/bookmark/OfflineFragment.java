/*
 * Shows the offline-saved files returned by OfflineManager in a RecyclerView and lets the user
 * open, copy, rename, share or delete them, one at a time or in a multi-select mode. Selection
 * lives in selectedFiles, which is the same list object handed to the adapter, so refreshAdapter
 * only has to push the edit flag and call notifyDataSetChanged. enterSelectMode and exitSelectMode
 * switch the bottom-bar controls, and updateSelectionState recomputes the select-all, send, delete
 * and more controls from the selection count. Selection and mode survive recreation through
 * BundleStore and the saved Bundle. After a share, OfflineHandler polls the running task and
 * leaves selection mode once another app comes to the front.
 */
package app.bookmark;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import event.AnimationEvent;
import app.event.IncognitoOpenCommand;
import app.event.NewTabOpenCommand;

import com.prisario.browser.activity.DownloadActivity;

import app.adapter.OfflineFilesAdapter;
import app.dialog.HomeItemMenu;
import app.dialog2.BrowserDialogs;
import app.dialog3.DialogHelper;
import app.find.FileFindPanel;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.tabs.BaseTabFragment;
import app.util.BundleStore;
import app.util.ClipboardUtil;
import holder.OfflineFileViewHolder;
import theme.ThemeManager;
import app.util.ListUtils;
import util.ToastUtils;
import listener.ItemClickListener;
import offline.OfflineManager;
import org.greenrobot.eventbus.EventBus;

import fast.explorer.web.browser.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线浏览
 */
public class OfflineFragment extends BaseTabFragment implements View.OnClickListener, ItemClickListener<RecyclerView.ViewHolder> {
    /**
     * Owns the displayed file list; the clear dialog mutates the list returned by getFiles()
     * directly and then refreshes.
     */
    private OfflineFilesAdapter adapter;
    private View emptyView;

    private ViewGroup selectLayout;
    private ViewGroup sendLayout;
    private ViewGroup clearLayout;

    private ViewGroup bottomBar;

    /**
     * File selection
     */
    private boolean selectMode;
    /**
     * Passed by reference to the adapter, so additions and removals here are what the adapter sees
     * after the next notify.
     */
    private final ArrayList<File> selectedFiles = new ArrayList<>();

    private androidx.appcompat.widget.AppCompatImageView selectIcon;
    private TextView selectText;
    private TextView clearText;
    private androidx.appcompat.widget.AppCompatImageView clearIcon;
    private View moreView;

    /**
     * Whether all items in the current file list are selected
     */
    private boolean allSelected;

    /**
     *  The search panel shown in the host activity
     */
    private FileFindPanel scanTask;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offline_style_b;
    }


    /**
     * Used only by OfflineHandler to read the top running task while a share is in progress.
     */
    private ActivityManager activityManager;
    /**
     * Package seen at the top of the running task on the first poll; later polls treat it like
     * this app's own package.
     */
    private String topPackageName = null;
    /**
     * True from starting the share chooser until result 1000 arrives or the share fails; it keeps
     * OfflineHandler rescheduling itself.
     */
    private boolean fileSending = false;
    /**
     * Created with the fragment; it holds only a weak reference, so pending messages do not keep
     * the fragment alive.
     */
    private final OfflineHandler handler = new OfflineHandler(this);

    @Override
    protected void showData(Object data) {
        super.showData(data);
        // Reload must come first because updateEmptyState reads the adapter's item count.
        reloadFiles();
        updateEmptyState();

        // Selection-only controls start hidden unless a restored selection mode is active;
        // enterSelectMode shows them.
        int selectVisibility = selectMode ? View.VISIBLE : View.GONE;
        selectLayout.setVisibility(selectVisibility);
        sendLayout.setVisibility(selectVisibility);
        moreView.setVisibility(selectVisibility);
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Fetched here so the handler can query running tasks as soon as a share starts.
        activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (savedInstanceState != null) {
            // Selection is restored before the adapter is built below, so the adapter receives the
            // restored list and edit flag from the start.
            List<File> files = (List<File>) BundleStore.get("KEY_SELECT_FILE", true);
            if (files != null) {
                selectedFiles.addAll(files);
            }
            selectMode = savedInstanceState.getBoolean("KEY_CHECK_MODULE", false);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.offline_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OfflineFilesAdapter(activity);
        // The restored mode and list are applied before the adapter is attached, so the first
        // layout already shows the checkboxes.
        adapter.setEditMode(selectMode);
        adapter.setSelectedFiles(selectedFiles);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.offline_empty);

        bottomBar = view.findViewById(R.id.offline_bottom_bar);
        selectLayout = view.findViewById(R.id.offline_select);
        selectLayout.setOnClickListener(this);
        selectIcon = view.findViewById(R.id.offline_select_icon);
        selectText = view.findViewById(R.id.offline_select_text);
        sendLayout = view.findViewById(R.id.offline_send);
        sendLayout.setOnClickListener(this);
        clearLayout = view.findViewById(R.id.offline_clear);
        clearLayout.setOnClickListener(this);
        clearText = view.findViewById(R.id.offline_clear_text);
        clearIcon = view.findViewById(R.id.offline_clear_icon);
        moreView = view.findViewById(R.id.more);
        moreView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used in shareFiles; clearing the flag makes the handler stop
        // rescheduling on its next poll.
        if (requestCode == 1000) {
            fileSending = false;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.offline_select) {
            // Select-all toggle: the list is cleared, then refilled with every file only if not
            // everything was selected. With 3 files and 1 selected, allSelected is false, so all 3
            // are added and updateSelectionState sees 3 == 3 and sets allSelected true; a second
            // tap leaves the list empty.
            selectedFiles.clear();
            if (!allSelected) {
                selectedFiles.addAll(adapter.getFiles());
            }
            refreshAdapter();
            updateSelectionState();
        } else if (id == R.id.offline_send) {
            // Sharing needs at least one selected file; otherwise a toast is shown and nothing is
            // sent.
            if (selectedFiles.isEmpty()) {
                ToastUtils.showToast(activity, R.string.select_empty);
                return;
            }
            shareFiles(selectedFiles);
        } else if (id == R.id.offline_clear) {
            showClearDialog();
        } else if (id == R.id.more) {
           // The menu acts on selectedFiles.get(0), so it opens only with exactly one selection,
           // matching moreView being enabled only at a count of one.
           if (selectedFiles.size() == 1) {
                // The switch below depends on this array order: index 0 new tab, 1 incognito, 2
                // copy link, 3 rename.
                HomeItemMenu menu = new HomeItemMenu(activity, new int[]{R.string.open_in_new_tab, R.string.open_in_incognito_tab, R.string.copy_link, R.string.rename}, true);
                menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
                    @Override
                    public void onDismiss() { }
                });
                menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        switch (which) {
                            case 0:
                                // Open in new tab
                                EventBus.getDefault().post(new NewTabOpenCommand(Uri.fromFile(selectedFiles.get(0)).toString()));
                                // The activity is closed right after posting, so the open request
                                // is handled elsewhere.
                                activity.finish();
                                break;
                            case 1:
                                // Open in incognito tab
                                EventBus.getDefault().post(new IncognitoOpenCommand(Uri.fromFile(selectedFiles.get(0)).toString()));
                                activity.finish();
                                break;
                            case 2:
                                // Copy the link
                                ClipboardUtil.copyText(activity, Uri.fromFile(selectedFiles.get(0)).toString());
                                ToastUtils.showToast(activity, R.string.menu_copy_succeed);
                                // Copying ends selection mode, which also clears the selection.
                                exitSelectMode();
                                break;
                            case 3:
                                // Rename
                                BrowserDialogs.showRenameMhtFileDialog(activity, selectedFiles.get(0), new BrowserDialogs.DialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        // The file name changes on rename, so selection is dropped
                                        // and the list re-queried to pick up the new file.
                                        exitSelectMode();
                                        reloadFiles();
                                    }
                                    @Override
                                    public void onNegative() { }
                                    @Override
                                    public void onDismiss() { }
                                });
                                break;
                        }
                    }
                });
                // The menu is placed above the bottom bar: its y is the bar's screen top minus
                // four menu item heights minus 19 pixels. With the bar at 1800 and an item height
                // of 120 that is 1800 - 480 - 19 = 1301.
                int[] location = new int[2];
                bottomBar.getLocationOnScreen(location);
                menu.showAtLocation(v, Gravity.END | Gravity.TOP, 0, location[1] - getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * 4 - 19);
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View itemView, int position) {
        // A long press toggles the item when already selecting; otherwise it starts selection mode
        // with that file preselected.
        if (holder instanceof OfflineFileViewHolder) {
            if (selectMode) {
                toggleItemSelection((OfflineFileViewHolder) holder);
            } else {
                enterSelectMode(((OfflineFileViewHolder) holder).file);
                updateSelectionState();
            }
        }
        // Returning true consumes the long press, so it is not also handled as a click.
        return true;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position) {
        if (holder instanceof OfflineFileViewHolder) {
            final OfflineFileViewHolder offlineFileHolder = (OfflineFileViewHolder) holder;
            int id = itemView.getId();
            // The per-item menu button acts on this row's file only, whatever the current
            // selection is.
            if (id == R.id.item_menu_more) {
                // 单独的菜单
                HomeItemMenu menu = new HomeItemMenu(activity, new int[] {R.string.open_in_new_tab, R.string.open_in_incognito_tab, R.string.copy_link, R.string.rename, R.string.ac_share, R.string.delete}, true);
                menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
                    @Override
                    public void onDismiss() { }
                });
                menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        switch (which) {
                            case 0:
                                // Open in new tab
                                EventBus.getDefault().post(new NewTabOpenCommand(Uri.fromFile(offlineFileHolder.file).toString()));
                                activity.finish();
                                break;
                            case 1:
                                // Open in incognito tab
                                EventBus.getDefault().post(new IncognitoOpenCommand(Uri.fromFile(offlineFileHolder.file).toString()));
                                activity.finish();
                                break;
                            case 2:
                                // Copy the link
                                ClipboardUtil.copyText(activity, Uri.fromFile(offlineFileHolder.file).toString());
                                ToastUtils.showToast(activity, R.string.menu_copy_succeed);
                                // exitSelectMode also clears any multi-selection, even though this
                                // menu works on a single row.
                                exitSelectMode();
                                break;
                            case 3:
                                // Rename
                                BrowserDialogs.showRenameMhtFileDialog(activity, offlineFileHolder.file, new BrowserDialogs.DialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        // Unlike the multi-select rename, this keeps the current
                                        // mode and only re-queries the list.
                                        reloadFiles();
                                    }
                                    @Override
                                    public void onNegative() { }
                                    @Override
                                    public void onDismiss() { }
                                });
                                break;
                            case 4:
                                // Share
                                shareFile(offlineFileHolder.file);
                                break;
                            case 5:
                                // Delete
                                BrowserDialogs.showDeleteDialog(activity, new BrowserDialogs.DialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        // The list is reloaded only when File.delete returns true;
                                        // on failure the row stays and no message is shown.
                                        if (offlineFileHolder.file.delete()) {
                                            reloadFiles();
                                        }
                                    }
                                    @Override
                                    public void onNegative() { }
                                    @Override
                                    public void onDismiss() { }
                                }, getString(R.string.confirm_file_delete));
                                break;
                        }
                    }
                });
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                // The menu is anchored at the tapped row's top edge on screen.
                menu.showAtLocation(itemView, Gravity.END | Gravity.TOP, 0, location[1]);
            } else {
                if (selectMode) {
                    // While selecting, a plain tap toggles the row instead of opening it.
                    toggleItemSelection(offlineFileHolder);
                } else {
                    try {
                        // 通过事件总线打开离线文件
                        AnimationEvent event = new AnimationEvent();
                        event.setData(Uri.fromFile(offlineFileHolder.file).toString(), 105);
                        EventBus.getDefault().post(event);
                        activity.onBackPressed();
                    } catch (Exception e) {
                        ToastUtils.showToast(activity, R.string.open_failed);
                    }
                }
            }
        }

    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View itemView, int position, MotionEvent event) {
        // Touches are never consumed here, so the RecyclerView handles them normally.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file list goes to BundleStore and the flag to the Bundle, under the same keys
        // initView reads back.
        BundleStore.put("KEY_SELECT_FILE", selectedFiles);
        outState.putBoolean("KEY_CHECK_MODULE", selectMode);
    }


    /**
     *  Update the display of the empty view
     */
    private void updateEmptyState() {
        // With no items the empty view shows and the bottom bar hides, and selection mode is
        // dropped because there is nothing to select.
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        if (adapter.getItemCount() < 1) {
            exitSelectMode();
        }
    }

    /**
     *  Exit the multiple selection mode
     */
    private void exitSelectMode() {
        // Resets every control enterSelectMode and updateSelectionState change, so the bar returns
        // to its non-selecting look.
        allSelected = false;
        selectMode = false;
        selectLayout.setVisibility(View.GONE);
        selectIcon.setImageResource(R.drawable.ic_select_all);
        selectText.setText(R.string.select_all);
        sendLayout.setVisibility(View.GONE);
        // The clear button is re-enabled because updateSelectionState disables it when nothing is
        // selected, and its label goes back from delete to clear.
        clearLayout.setEnabled(true);
        ThemeManager.getInstance().setEnabledTint(clearLayout, true);
        clearText.setText(R.string.clear);
        clearIcon.setImageResource(R.drawable.ic_delete_24dp);
        moreView.setVisibility(View.GONE);
        // The selection is cleared before refreshAdapter so the adapter redraws rows without
        // checkmarks.
        selectedFiles.clear();
        refreshAdapter();

        // The host DownloadActivity is told to leave its own selection display.
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setSelectionMode(false);
        }
    }

    /**
     *  Delete the selected offline files, or clear all of them
     */
    private void showClearDialog() {
        DialogHelper.DialogBuilder builder;
        // In selection mode only the selected files are removed; otherwise every listed file is.
        if (selectMode) {
            // 选中模式下的删除
            if (selectedFiles.isEmpty()) {
                ToastUtils.showToast(activity, R.string.select_empty);
                return;
            }
            builder = BrowserHelper.buildThemedDialog(activity);
            builder.title = getString(R.string.delete);
            builder.message = getString(R.string.delete_offline_tip);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Removed from OfflineManager first, then from the adapter's list; the
                    // selection is cleared last, and updateEmptyState ends selection mode if
                    // nothing remains.
                    OfflineManager.getInstance().remove(selectedFiles);
                    adapter.getFiles().removeAll(selectedFiles);
                    refreshAdapter();
                    selectedFiles.clear();
                    updateEmptyState();
                }
            };
        } else {
            // 非选中模式下的清空
            builder = BrowserHelper.buildThemedDialog(activity);
            builder.title = getString(R.string.clear);
            builder.message = getString(R.string.delete_offline_tip);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The adapter's own list is passed to OfflineManager, so it must be handed
                    // over before it is cleared on the next line.
                    OfflineManager.getInstance().remove(adapter.getFiles());
                    adapter.getFiles().clear();
                    refreshAdapter();
                    updateEmptyState();
                }
            };
        }
        DialogHelper.showDialog(activity, builder);
    }

    /**
     *  Notify the adapter to refresh the data
     */
    private void refreshAdapter() {
        // The null check lets this run before initView has created the adapter.
        if (adapter != null) {
            adapter.setEditMode(selectMode);
            adapter.setSelectedFiles(selectedFiles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *  Update the display status of the bottom bar in selection mode
     */
    private void updateSelectionState() {
        // Get the current number of selected items
        int count = ListUtils.getSize(selectedFiles);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setSelectedTitle(count);
        }

        // If the current number of selected items is equal to the total number of items, it means that all have been selected
        allSelected = (count == adapter.getItemCount());

        // Change the display status of the data
        selectIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectText.setText(allSelected ? R.string.deselect_all : R.string.select_all);

        // Send files and delete files
        boolean hasSelected = count != 0;
        sendLayout.setEnabled(hasSelected);
        ThemeManager.getInstance().setEnabledTint(sendLayout, hasSelected);
        clearLayout.setEnabled(hasSelected);
        ThemeManager.getInstance().setEnabledTint(clearLayout, hasSelected);

        // In more, only select an item to enable
        moreView.setEnabled(count == 1);
        ThemeManager.getInstance().setEnabledTint(moreView, moreView.isEnabled());
    }



    /**
     * Share the current offline file
     *
     */
    private void shareFile(File file) {
        // One file is wrapped in a list so single and batch sharing share one path; the URIs are
        // built into a new list, so clearing this list afterwards does not affect the intent.
        List<File> files = new ArrayList<>();
        files.add(file);
        shareFiles(files);
        files.clear();
    }

    /**
     * Sharing multiple offline files is equivalent to file batch sharing
     *
     */
    private void shareFiles(List<File> files) {
        try {
            ArrayList<Uri> uris = new ArrayList<>(files.size());
            for (File file : files) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                uris.add(uri);
            }
            // 批量分享文件
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivityForResult(intent, 1000);

            // Polling starts 300 ms after launch; removing pending messages first prevents two
            // polling chains from running at once.
            fileSending = true;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 300);

        } catch (Exception e) {
            fileSending = false;
        }
    }


    /**
     *  Switches the selected state of the given item
     */
    private void toggleItemSelection(OfflineFileViewHolder holder) {
        // The new state is taken from the row's checkbox, not from the list, and the list is then
        // updated to match.
        boolean selected = !holder.checkBox.isChecked();
        holder.checkBox.setChecked(selected);
        if (selected) {
            selectedFiles.add(holder.file);
        } else {
            selectedFiles.remove(holder.file);
        }
        updateSelectionState();
    }

    /**
     *  Open the search panel in the host DownloadActivity
     */
    public void startScan() {
        // Searching and selecting are exclusive, so selection mode is ended before the panel
        // opens.
        if (selectMode) {
            exitSelectMode();
        }
        // The panel is created only when hosted in DownloadActivity, a new one on each call, over
        // the activity's header and this fragment's root view.
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setInterceptMode(true);
            scanTask = new FileFindPanel(this, activity.findViewById(R.id.download_header), rootView);
            scanTask.clearSearchInput();
            scanTask.applyTheme();
            scanTask.reloadData();
            scanTask.openSearch();
        }
    }

    /**
     *  Enter multiple selection mode, and run the initial selected file passed in
     *
     */
    public void enterSelectMode(File initSelectFile) {
        // Repeated calls while already selecting do nothing, so initSelectFile is not added a
        // second time; null starts selection with nothing checked.
        if (!selectMode) {
            selectMode = true;
            selectLayout.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.VISIBLE);
            // The clear button is relabeled as delete, since in this mode it removes only the
            // selected files.
            clearText.setText(R.string.delete);
            clearIcon.setImageResource(R.drawable.ic_delete_24dp);
            moreView.setVisibility(View.VISIBLE);
            if (initSelectFile != null) {
                selectedFiles.add(initSelectFile);
            }
            refreshAdapter();
            updateSelectionState();

            if (activity instanceof DownloadActivity) {
                ((DownloadActivity) activity).setSelectionMode(true);
            }

            // An open search panel is closed when selection starts.
            if (isScanning()) {
                finishScan();
            }
        }
    }

    /**
     *  Close the search panel
     */
    public void finishScan() {
        if (scanTask != null) {
            scanTask.closeSearch();
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setInterceptMode(false);
        }
        // The empty view shows only when the adapter exists and has no items.
        emptyView.setVisibility(adapter == null || adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    public OfflineFilesAdapter getAdapter() {
        return adapter;
    }

    public int getItemCount() {
        // Returns 0 before initView has created the adapter.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     *  Whether the file list is in multiple selection mode
     */
    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isScanning() {
        // True only while a panel exists and reports it is searching.
        return scanTask != null && scanTask.isSearching();
    }

    /**
     *  Query all offline files, sorted by the saved sort preference (date by default)
     */
    public void reloadFiles() {
        // The sort key comes from preferences with "date" as default and is passed straight to the
        // query.
        String lastSortBy = AppPrefs.getInstance().getString("prisario_offline_web_sort_by", "date");
        List<File> files = OfflineManager.getInstance().query(lastSortBy);
        // This does not update the empty view or bottom bar; showData calls updateEmptyState after
        // it.
        adapter.setFiles(files);
        refreshAdapter();
    }

    /**
     * Back first leaves selection mode, then closes search; false means nothing was consumed and
     * the host handles back itself.
     */
    public boolean onBackPressed() {
        if (selectMode)  {
            exitSelectMode();
            return true;
        }
        if (isScanning()) {
            finishScan();
            return true;
        }
        return false;
    }

    /**
     *  While files are being shared, polls the package of the top running task; once another app than this one
     *  and the first recorded one comes to the front, the fragment leaves selection mode
     */
    public static class OfflineHandler extends Handler {

        /**
         * A weak reference lets the fragment be collected while messages are still queued.
         */
        private final WeakReference<OfflineFragment> fragmentRef;

        OfflineHandler(OfflineFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OfflineFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is gone or detached are ignored.
            if (fragment == null || fragment.activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:{
                    // 获取最近运行的程序
                    List<ActivityManager.RunningTaskInfo> recentTaskInfos = fragment.activityManager.getRunningTasks(1);
                    // 获取目前程序的包名
                    ActivityManager.RunningTaskInfo runningTaskInfo = recentTaskInfos.get(0);
                    // The first poll records the current top package, and later polls compare
                    // against it.
                    if (TextUtils.isEmpty(fragment.topPackageName)) {
                        fragment.topPackageName = runningTaskInfo.topActivity.getPackageName();
                    }
                    String topPackage = runningTaskInfo.topActivity.getPackageName();
                    // While this app or the recorded package is on top, polling repeats every 30
                    // ms as long as a share is pending; once fileSending is false the chain stops.
                    // Any other package ends selection mode.
                    if (topPackage.equals(fragment.activity.getPackageName()) || topPackage.equals(fragment.topPackageName)) {
                        if (fragment.fileSending) {
                            sendEmptyMessageDelayed(0, 30);
                        }
                    } else {
                        // 退出文件选择状态
                        fragment.exitSelectMode();
                    }
                    break;
                }
            }
        }
    }

}

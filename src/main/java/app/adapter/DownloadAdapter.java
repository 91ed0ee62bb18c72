/*
 * Shows download tasks in two sections, primary and secondary, and hides rows outside the chosen
 * MIME category instead of removing them. getItemCount, getItemViewType and getItemAt share one
 * layout: header 0 at position 0, primary tasks at 1..P, header 1 at P+1, then the secondary
 * tasks. When there are no primary tasks, secondary tasks start at 0 with no header. Binding
 * attaches a DownloadTaskListener to the task's request, so progress redraws the row directly and
 * a finished task moves from the primary list into the secondary list, newest first.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okserver.model.ProgressExtra1;

import fast.explorer.web.browser.R;

import app.dialog2.MimeUtil;
import app.file.DownloadRequest;
import app.file.ObjectHolder;
import holder.DownloadViewHolder;
import holder.SectionHolder;
import download.DownloadTask;
import util.DebugConfig;
import listener.ItemClickListener;
import download.DownloadManager2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Either "all" or a category returned by MimeUtil.getMimeCategory. Rows outside it are hidden
     * rather than removed, so positions never change with the filter.
     */
    public String filterType = "all";
    private List<DownloadTask> primaryItems;
    private ItemClickListener listener;
    private boolean selectionMode = false;
    private ArrayList<DownloadTask> selectedItems = null;
    private List<DownloadTask> secondaryItems;
    /**
     * Maps each holder to the listener it is currently bound to; the WeakHashMap drops an entry
     * once its holder is collected.
     */
    private final Map<DownloadViewHolder, DownloadTaskListener> boundListeners = new WeakHashMap<>();

    public DownloadAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.primaryItems = new ArrayList<>();
        this.secondaryItems = new ArrayList<>();
    }

    /**
     * Counts tasks only, never header rows; under a category filter, every task's extra must be a
     * ProgressExtra1, or the cast throws.
     */
    public int getFilteredCount() {
        if ("all".equals(filterType)) {
            return primaryItems.size() + secondaryItems.size();
        }
        int count = 0;
        for (DownloadTask task : primaryItems) {
            String mimeCategory = MimeUtil.getMimeCategory(((ProgressExtra1) task.extra).mMimeType);
            if (filterType.equals(mimeCategory)) {
                count++;
            }
        }
        for (DownloadTask task : secondaryItems) {
            String mimeCategory = MimeUtil.getMimeCategory(((ProgressExtra1) task.extra).mMimeType);
            if (filterType.equals(mimeCategory)) {
                count++;
            }
        }
        return count;
    }

    public List<DownloadTask> getPrimaryItems() {
        return primaryItems;
    }

    @Override
    public int getItemCount() {
        // With 2 primary and 3 secondary tasks: 3 + 4 = 7 rows, namely header 0, primary rows at
        // 1–2, header 1 at 3, and secondary rows at 4–6.
        int primaryCount = primaryItems.size() == 0 ? 0 : primaryItems.size() + 1;
        int secondaryCount;
        if (primaryCount == 0) {
            // without a first section the second one is shown without its header
            secondaryCount = secondaryItems.size();
        } else {
            secondaryCount = secondaryItems.size() == 0 ? 0 : secondaryItems.size() + 1;
        }
        return primaryCount + secondaryCount;

    }

    @Override
    public int getItemViewType(int position) {
        // 0 and 1 are the section headers and 999 is a task row; without primary tasks every
        // position is a task row.
        if (primaryItems.size() != 0) {
            if (position == 0) {
                return 0;
            } else if (!(secondaryItems.size() == 0 || position != primaryItems.size() + 1)) {
                return 1;
            }
        }
        return 999;
    }


    public List<DownloadTask> getSecondaryItems() {
        return secondaryItems;
    }

    /**
     * A new list of the tasks of both sections, whatever the filter type: the primary ones first.
     */
    public List<DownloadTask> getAllTasks() {
        List<DownloadTask> allTasks = new ArrayList<>(primaryItems);
        allTasks.addAll(secondaryItems);
        return allTasks;
    }

    public DownloadTask getItemAt(int position) {
        try {
            if (primaryItems.size() != 0) {
                // With P = 2, position 4 maps to secondary index 4 − 2 − 2 = 0. A header position
                // resolves to index −1, which throws, so the catch returns null for it.
                if ((secondaryItems.size() == 0 || position < primaryItems.size() + 1)) {

                    return primaryItems.get(position - 1);
                }
                return secondaryItems.get((position - primaryItems.size()) - 2);
            } else if (secondaryItems.size() != 0) {
                // Without a primary section, positions map straight onto the secondary list.
                return secondaryItems.get(position);
            } else {
                return null;
            }
        } catch (Exception ignored) {
            return null;
        }

    }

    public List<DownloadTask> getFilteredItems() {
        List<DownloadTask> filteredItems = new ArrayList<>();
        if ("all".equals(filterType)) {
            filteredItems.addAll(primaryItems);
            filteredItems.addAll(secondaryItems);
        } else {
            for (DownloadTask task : primaryItems) {
                String mimeCategory = MimeUtil.getMimeCategory(((ProgressExtra1) task.extra).mMimeType);
                if (filterType.equals(mimeCategory)) {
                    filteredItems.add(task);
                }
            }
            for (DownloadTask task : secondaryItems) {
                String mimeCategory = MimeUtil.getMimeCategory(((ProgressExtra1) task.extra).mMimeType);
                if (filterType.equals(mimeCategory)) {
                    filteredItems.add(task);
                }
            }
        }
        return filteredItems;
    }

    /**
     * Rebinding every row lets each row recompute its visibility for the new filter.
     */
    public void setFilterType(String type) {
        this.filterType = type;
        notifyDataSetChanged();
    }


    /**
     * A task can be in either list, so it is removed from both; the full notify covers headers
     * that shift or disappear.
     */
    public void removeItem(DownloadTask operationTemp) {
        primaryItems.remove(operationTemp);
        secondaryItems.remove(operationTemp);
        notifyDataSetChanged();
    }

    public void clearItems() {
        primaryItems.clear();
        secondaryItems.clear();
        notifyDataSetChanged();
    }

    public void removeItems(List<DownloadTask> items) {
        primaryItems.removeAll(items);
        secondaryItems.removeAll(items);
        notifyDataSetChanged();
    }


    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DownloadViewHolder) {
            DownloadViewHolder holder = (DownloadViewHolder) viewHolder;
            DownloadTask item = this.getItemAt(position);
            if (item != null) {
                DownloadRequest request = DownloadManager2.getInstance().getRequest(item.key);
                // The holder's earlier listener lets it go, so the task it showed before no longer
                // draws into it.
                DownloadTaskListener earlier = boundListeners.remove(holder);
                if (earlier != null) {
                    earlier.holderRef.clear();
                }
                if (request != null) {
                    // The listener holds the adapter and holder weakly, so a running download does
                    // not keep this screen alive. The request keeps one listener per task key, so
                    // this one replaces the task's last.
                    DownloadTaskListener taskListener = new DownloadTaskListener(item.key, DownloadAdapter.this, holder);
                    boundListeners.put(holder, taskListener);
                    request.addListener(taskListener);
                }
                // The row is still bound when no request exists for the key; only the live updates
                // are missing then.
                holder.onNameChange(item.key);
                holder.setSelectMode(this.selectionMode);
                holder.setCheckedList(this.selectedItems);
                holder.bind(item);
                // A task row stays visible under "all" or when its MIME category equals the
                // filter.
                holder.setItemVisible(this.filterType.equals("all") ? true : MimeUtil.getMimeCategory(((ProgressExtra1) item.extra).mMimeType).equals(this.filterType));

            }
        }
        if (viewHolder instanceof SectionHolder) {
            SectionHolder dateHeaderHolder = (SectionHolder) viewHolder;
            dateHeaderHolder.bindTitle();
            // Headers show only under "all", because filtered views hide section structure.
            dateHeaderHolder.setItemVisible(this.filterType.equals("all"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is passed to SectionHolder so that it can tell which section header it is.
        if (viewType == 0 || viewType == 1) {
            return new SectionHolder(inflater.inflate(R.layout.item_download_title, parent, false), viewType);
        } else {
            View view = inflater.inflate(R.layout.item_download, parent, false);
            return new DownloadViewHolder(activity, view, listener);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's lists are kept as given; onFinish and replaceItem change them in place.
     */
    public void setItems(List<DownloadTask> primaryItems, List<DownloadTask> secondaryItems) {
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
        notifyDataSetChanged();
    }

    public void setSelectedItems(ArrayList<DownloadTask> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Forwards a task's events to the row that last showed it and keeps the adapter's lists
     * current. It holds both the row and the adapter weakly, so every callback first checks that
     * they still exist.
     */
    private static class DownloadTaskListener extends ObjectHolder {
        private final WeakReference<DownloadViewHolder> holderRef;
        private final WeakReference<DownloadAdapter> adapterRef;

        DownloadTaskListener(Object key, DownloadAdapter adapter, DownloadViewHolder holder) {
            super(key);
            this.adapterRef = new WeakReference<>(adapter);
            this.holderRef = new WeakReference<>(holder);
        }

        /**
         * Finds the primary task with a matching hashCode (the last match wins) and replaces it
         * with the callback's task, so later binds show the latest state. Secondary tasks are left
         * alone, and any exception is swallowed.
         */
        private void replaceItem(DownloadTask task) {
            try {
                DownloadAdapter adapter = adapterRef.get();
                if (adapter != null) {
                    int index = -1;
                    for (int i = 0; i < adapter.getPrimaryItems().size(); i++) {
                        DownloadTask oldTask = adapter.getPrimaryItems().get(i);
                        if (task.hashCode() == oldTask.hashCode()) {
                            index = i;
                        }
                    }
                    if (index != -1) {
                        adapter.getPrimaryItems().set(index, task);
                    }
                }
            } catch (Exception ignored) {
            }

        }

        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onProgress(DownloadTask task) {
            // The row is redrawn directly through its holder, with no notify; once the holder is
            // released by a rebind, only the adapter's data changes.
            DownloadViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.bind(task);
                replaceItem(task);
            }
        }

        @Override
        public void onStateChange(DownloadTask task) {
            DownloadViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.bind(task);
                replaceItem(task);
            }
        }

        @Override
        public void onError(DownloadTask task) {
            if(task.error != null) {
                DebugConfig.log("JaneDoeLog", "文件下载报错" + task.error);
            }
            DownloadViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.bind(task);
                replaceItem(task);
            }
        }

        @Override
        public void onFinish(File file, DownloadTask task) {
            // This step runs whenever the adapter is alive, even after the holder was released, so
            // a finished task always changes sections.
            DownloadAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.primaryItems.remove(task);

                // newest first: insert before the first task that is not newer
                int insertIndex = adapter.secondaryItems.size();
                for (int i = 0; i < adapter.secondaryItems.size(); i++) {
                    if (task.date >= adapter.secondaryItems.get(i).date) {
                        insertIndex = i;
                        break;
                    }
                }
                adapter.secondaryItems.add(insertIndex, task);
                adapter.notifyDataSetChanged();
            }

        }

    }

}

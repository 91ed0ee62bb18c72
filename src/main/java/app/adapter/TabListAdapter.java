/*
 * Shows open browser tabs from a list of CustomWebView objects and marks the one the TabManager
 * reports as current. The list is kept by reference, so the caller changes it and then notifies
 * the adapter; layoutType picks between two row layouts.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;
import app.util.ListUtils;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;

import fast.explorer.web.browser.R;
import holder.TabViewHolder;

import java.util.ArrayList;

public class TabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<CustomWebView> tabs;
    private final Activity activity;
    private final TabManager tabManager;
    private ItemClickListener listener;
    private int layoutType = 0;

    public TabListAdapter(ArrayList<CustomWebView> tabs, Activity activity, TabManager tabManager) {
        this.tabs = tabs;
        this.activity = activity;
        this.tabManager = tabManager;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(this.tabs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips positions that no longer fall inside the tab list.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // The current tab is found by object identity with the TabManager's web view, so the row
        // holding that same object is the one marked.
        if (holder instanceof TabViewHolder) {
            ((TabViewHolder) holder).bind(this.tabs.get(position), this.tabs.get(position) == this.tabManager.getCurrentWebView());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layoutType is read only when holders are created: 0 gives the list layout and any other
        // value the normal one, so changing it affects only holders made afterwards.
        return new TabViewHolder(LayoutInflater.from(activity).inflate(layoutType == 0 ? R.layout.item_list_tab : R.layout.item_normal_tab, parent, false), listener);
    }
}

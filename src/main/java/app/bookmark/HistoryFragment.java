/*
 * Shows the browsing history as a list grouped under day headers, and lets the user open,
 * bookmark, share or delete entries one at a time or in a multi-select mode. Data comes through
 * the base fragment's load cycle: loadData reads the history from the database and showData builds
 * the grouped list for the adapter, while initView can reuse a list held in BundleStore when the
 * fragment is recreated. Select mode rests on inSelectMode and the selectedItems list, which the
 * toolbar, bottom bar and adapter all read, so the redraw helpers must run after each change to
 * the selection. A static Handler holds the fragment weakly; it debounces bookmark writes for each
 * row and polls the foreground task while a share chooser is open. Database writes run on
 * BackgroundExecutor and return to the UI thread before the list is refreshed.
 */
package app.bookmark;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.adapter.HistoryAdapter;
import org.greenrobot.eventbus.EventBus;
import app.database.BrowserDbManager;
import app.dialog.HomeItemMenu;
import app.dialog2.BrowserDialogs;
import app.dialog3.DialogHelper;
import event.AnimationEvent;
import app.event.IncognitoOpenCommand;
import app.event.NewTabOpenCommand;
import app.event.OpenBackgroundEvent;
import app.event.OpenIncognitoTabsEvent;
import app.event.OpenTabsEvent;
import app.find.HistoryFindPanel;
import app.find.WebViewController;
import listener.ItemClickListener;
import app.prefs.BrowserHelper;
import app.tabs.BaseTabFragment;
import theme.ThemeManager;
import util.ToastUtils;
import executor.BackgroundExecutor;
import app.util.BundleStore;
import app.util.ClipboardUtil;

import com.android.webviewlib.entity.UserHistoryItem;

import fast.explorer.web.browser.R;

import holder.HistoryViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for toolbar menu items, select bar and bottom bar taps, and row events
 * from the adapter, so each handler dispatches by view or menu item id.
 */
public class HistoryFragment extends BaseTabFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, ItemClickListener<RecyclerView.ViewHolder> {

    public Toolbar toolbar;
    /**
     * Built in initView before any data is shown; hasPendingData reports its searching state, and
     * several UI branches below depend on that state.
     */
    public HistoryFindPanel presenter;

    private TextView toolbarTitle;
    private LinearLayout selectLayout;
    private ImageView selectCloseButton;
    private TextView selectCountText;
    public HistoryAdapter adapter;

    /**
     * True while the select bar is shown; it is saved under IS_CHECK_MODULE so that a recreated
     * fragment comes back in select mode.
     */
    private boolean inSelectMode = false;
    /**
     * Entries checked in select mode; it is handed to the adapter on each refresh and read by the
     * background bookmark and delete tasks, which run before the UI step that clears it.
     */
    private ArrayList<UserHistoryItem> selectedItems = new ArrayList<>();
    /**
     * Cached by updateSelectAllState; the select-all button reads it to choose between selecting
     * everything and clearing.
     */
    private boolean allSelected;
    private View deleteView;
    private View moreView;
    private View bottomBar;
    private View favoriteLayout;
    private AppCompatImageView favoriteIcon;
    private TextView favoriteText;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private View emptyView;
    /**
     * Used only by the handler's foreground-task poll.
     */
    private ActivityManager activityManager;
    /**
     * Set true when a share chooser starts in select mode, and cleared by onActivityResult for
     * request 800; while it is true the handler keeps rescheduling its poll.
     */
    private boolean bool = false;
    /**
     * Package of the first top activity the handler's poll sees; neither that package nor this
     * app's own package ends select mode.
     */
    private String string = null;
    private final HistoryFragment.HistoryHandler handler = new HistoryFragment.HistoryHandler(this);

    /**
     * Switches to select mode: the select bar replaces the toolbar title and navigation icon, the
     * search, edit and clear items are hidden, and the adapter redraws with checkboxes. When
     * hideActions is true the favorite, delete and more buttons are hidden; every caller in this
     * class passes false.
     */
    private void enterSelectMode(boolean hideActions) {
        this.inSelectMode = true;
        this.selectLayout.setVisibility(View.VISIBLE);
        this.toolbar.setNavigationIcon(null);
        this.toolbar.setTitle(null);
        this.toolbarTitle.setText(null);
        // Must come after the flag is set, because the menu visibility is chosen from
        // isInSelectMode.
        this.updateToolbarMenu();
        this.favoriteLayout.setVisibility(hideActions ? View.GONE : View.VISIBLE);
        this.deleteView.setVisibility(hideActions ? View.GONE : View.VISIBLE);
        this.moreView.setVisibility(hideActions ? View.GONE : View.VISIBLE);
        this.updateSelectAllState();
        this.refreshAdapter();
        // A running search has its UI hidden while selecting; exitSelectMode shows it again.
        if (this.hasPendingData()) {
            this.onLoadStarted();
        }
    }

    /**
     * Puts each item's title and URL on separate lines; two items give T1, U1, T2, U2, each on its
     * own line, with no newline after the last. At least one item is needed because the trailing
     * newline is removed by index, and both share paths pass a non-empty list.
     */
    private String buildShareText(List<UserHistoryItem> items) {
        StringBuilder sb = new StringBuilder();
        for (UserHistoryItem item : items) {
            sb.append(item.getTitle());
            sb.append("\n");
            sb.append(item.getUrl());
            sb.append("\n");
        }

        // Removes only the final newline, so the text does not end with an empty line.
        sb.deleteCharAt(sb.lastIndexOf("\n"));
        return String.valueOf(sb);
    }

    /**
     * Reports whether any selected entry has visit count 0, which this class treats as not
     * bookmarked; with nothing selected it returns true. updateSelectionUi stores the answer as
     * the favorite icon's selected state, and the favorite button later reads that state to decide
     * between adding and removing bookmarks.
     */
    private boolean hasUnfavoritedItems() {
        if (this.selectedItems.size() != 0) {
            Iterator iterator = this.selectedItems.iterator();

            while (iterator.hasNext()) {
                if (((UserHistoryItem) iterator.next()).getVisitCount() == 0L) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Pushes the mode and the selection into the adapter and redraws every row; it does nothing
     * before initView has created the adapter.
     */
    private void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.setSelectionMode(this.inSelectMode);
            this.adapter.setSelectedItems(this.selectedItems);
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Treats everything as selected when the selection size equals the count from the adapter's
     * getUnselectedCount, then swaps the select-all icon and label to match. With 5 counted
     * entries and 5 selected, the button turns into deselect all. The adapter must already exist,
     * so this is only reached after initView.
     */
    private void updateSelectAllState() {
        boolean allMatch;
        if (this.selectedItems.size() == this.adapter.getUnselectedCount()) {
            allMatch = true;
        } else {
            allMatch = false;
        }

        this.allSelected = allMatch;
        AppCompatImageView icon = this.selectAllIcon;
        int resId;
        if (this.allSelected) {
            resId = R.drawable.ic_deselect_all;
        } else {
            resId = R.drawable.ic_select_all;
        }

        icon.setImageResource(resId);
        TextView textView = this.selectAllText;
        if (this.allSelected) {
            resId = R.string.deselect_all;
        } else {
            resId = R.string.select_all;
        }

        textView.setText(resId);
    }

    /**
     * Flips the row's bookmark state locally, with visit count 0 for not bookmarked and 1 for
     * bookmarked, and updates its icon at once. The database write is queued for the handler with
     * what set to layout position plus 100 and arg1 set to 100; a row at position 3 uses what 103.
     */
    private void toggleFavorite(HistoryViewHolder holder) {
        int newState = 0;
        long visitCount = holder.history.getVisitCount();
        if (visitCount == 0L) {
            newState = 1;
        }
        holder.history.setVisitCount(newState);
        holder.bookmarkIcon.setSelected(newState != 0);
        // Debounced per row: the database is updated by the handler after a short delay
        this.handler.removeMessages(holder.getLayoutPosition() + 100);
        Message message = this.handler.obtainMessage();
        message.what = holder.getLayoutPosition() + 100;
        message.arg1 = 100;
        message.obj = holder.history;
        this.handler.sendMessageDelayed(message, 300L);
    }

    /**
     * In select mode it hides search, edit and clear; otherwise it shows them only when the
     * adapter has rows.
     */
    private void updateToolbarMenu() {
        boolean selectMode = this.isInSelectMode();
        if (selectMode) {
            this.toolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
            this.toolbar.getMenu().findItem(R.id.menu_edit).setVisible(false);
            this.toolbar.getMenu().findItem(R.id.menu_clear_history).setVisible(false);
        } else {
            this.toolbar.getMenu().findItem(R.id.menu_search).setVisible(this.adapter.getItemCount() != 0);
            this.toolbar.getMenu().findItem(R.id.menu_edit).setVisible(this.adapter.getItemCount() != 0);
            this.toolbar.getMenu().findItem(R.id.menu_clear_history).setVisible(this.adapter.getItemCount() != 0);
        }

        // appwall_space is hidden only when there are rows and select mode is off; an empty
        // history or select mode shows it.
        this.rootView.findViewById(R.id.appwall_space).setVisibility(
                this.adapter.getItemCount() != 0 && !this.isInSelectMode() ? View.GONE : View.VISIBLE);

    }

    /**
     * Refreshes the count label, with the count formatted into the selected_items string, and
     * enables the favorite, share and delete buttons only when at least one entry is selected. The
     * bottom bar is made visible for a non-zero count but is not hidden here at zero;
     * exitSelectMode hides it.
     */
    private void updateSelectionUi() {
        int count = this.selectedItems.size();
        if (count != 0) {
            TextView countText = this.selectCountText;

            String format = this.getString(R.string.selected_items);
            Object[] args = new Object[1];

            args[0] = count;

            countText.setText(String.format(format, args));
            this.bottomBar.setVisibility(View.VISIBLE);
        } else {
            TextView countText = this.selectCountText;


            String format = this.getString(R.string.selected_items);
            Object[] args = new Object[1];
            args[0] = 0;

            countText.setText(String.format(format, args));
        }


        // Selected when any chosen entry is not bookmarked, or when nothing is chosen, which makes
        // the favorite button add bookmarks rather than remove them.
        this.favoriteIcon.setSelected(this.hasUnfavoritedItems());
        this.favoriteText.setText(R.string.bookmark);
        this.favoriteLayout.setEnabled(count > 0);
        ThemeManager.getInstance().setEnabledTint(this.favoriteLayout, count > 0);


        this.rootView.findViewById(R.id.share).setEnabled(count > 0);
        ThemeManager.getInstance().setEnabledTint(this.rootView.findViewById(R.id.share), count > 0);


        this.deleteView.setEnabled(count > 0);
        ThemeManager themeManager = ThemeManager.getInstance();
        boolean enabled;
        if (count > 0) {
            enabled = true;
        } else {
            enabled = false;
        }
        themeManager.setEnabledTint(this.deleteView, enabled);


    }

    /**
     * Wraps a single entry so that the row menu can reuse the list-based share path.
     */
    private void shareItem(UserHistoryItem item) {
        List<UserHistoryItem> items = new ArrayList<>();
        items.add(item);
        this.shareItems(items);
        items.clear();
    }

    /**
     * Sends the joined text through a chooser that is started for a result with request code 800,
     * which onActivityResult matches. In select mode it sets bool and starts the handler's what-0
     * poll after 300 ms, replacing any poll already queued.
     */
    private void shareItems(List<UserHistoryItem> items) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.ac_share));
        intent.putExtra("android.intent.extra.TEXT", this.buildShareText(items));
        intent.setFlags(268435456);
        startActivityForResult(Intent.createChooser(intent, this.activity.getString(R.string.share_web_page)), 800);
        if (this.isInSelectMode()) {
            this.bool = true;
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 300L);
        }


    }

    /**
     * Builds the popup for a row. Only the label of the first entry changes with bookmarked, and
     * either way that entry toggles the bookmark. Opening in a new tab or an incognito tab closes
     * the host activity; the other choices keep this screen open.
     */
    private void showItemMenu(final HistoryViewHolder holder, View anchor, boolean bookmarked) {
        final int[] menuItems;
        if (bookmarked) {
            menuItems = new int[]{R.string.cancel_bookmark, R.string.open_in_new_tab, R.string.open_in_background, R.string.open_in_incognito_tab, R.string.copy_link, R.string.ac_share, R.string.delete};
        } else {
            menuItems = new int[]{R.string.add_to_bookmark, R.string.open_in_new_tab, R.string.open_in_background, R.string.open_in_incognito_tab, R.string.copy_link, R.string.ac_share, R.string.delete};
        }

        HomeItemMenu menu = new HomeItemMenu(this.activity, menuItems, true);
        menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
            @Override
            public void onSelect(int position) {
                switch (position) {
                    case 0:
                        HistoryFragment.this.toggleFavorite(holder);
                        return;
                    case 1:
                        EventBus.getDefault().post(new NewTabOpenCommand(holder.history.getUrl()));
                        break;
                    case 2:
                        EventBus.getDefault().post(new OpenBackgroundEvent(holder.history.getUrl()));
                        return;
                    case 3:
                        EventBus.getDefault().post(new IncognitoOpenCommand(holder.history.getUrl()));
                        break;
                    case 4:
                        ClipboardUtil.copyText(HistoryFragment.this.activity, holder.history.getUrl());
                        ToastUtils.showToast(HistoryFragment.this.activity, R.string.menu_copy_succeed);
                        return;
                    case 5:
                        HistoryFragment.this.shareItem(holder.history);
                        return;
                    case 6:
                        // Deletes this one entry only after the user confirms, then reloads the
                        // list.
                        BrowserDialogs.showDeleteDialog(HistoryFragment.this.activity, new BrowserDialogs.DialogListener() {
                            @Override
                            public void onConfirmed() {
                                BrowserDbManager.getInstance().deleteHistoryItem(holder.history);
                                HistoryFragment.this.refresh();
                            }

                            @Override
                            public void onDismiss() {
                            }

                            @Override
                            public void onNegative() {
                            }
                        }, HistoryFragment.this.getString(R.string.confirm_file_delete));
                        return;
                    default:
                        return;
                }

                HistoryFragment.this.closeHost();
            }
        });
        // The menu is shown at the tapped view's vertical position on screen, with no horizontal
        // offset.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        menu.showAtLocation(anchor, 8388661, 0, location[1]);


    }

    /**
     * Flips the row's checkbox and adds or removes its entry to match, then refreshes the bar and
     * the select-all state. Removal goes through List.remove, so it depends on how the entry type
     * defines equals.
     */
    private void toggleSelection(HistoryViewHolder holder) {
        boolean checked;
        if (!holder.checkBox.isChecked()) {
            checked = true;
        } else {
            checked = false;
        }

        holder.checkBox.setChecked(checked);
        if (checked) {
            this.selectedItems.add(holder.history);
        } else {
            this.selectedItems.remove(holder.history);
        }

        this.updateSelectionUi();
        this.updateSelectAllState();
    }

    /**
     * Posts an AnimationEvent with null data and code 106 on the default EventBus after bookmark
     * changes; it is static so that the handler's background task can call it without a fragment.
     */
    private static void postRefreshEvent() {
        AnimationEvent event = new AnimationEvent();
        event.setData((String) null, 106);
        EventBus.getDefault().post(event);
    }

    /**
     * Called from the search menu item: it leaves select mode first and then opens the search
     * panel.
     */
    public void exitSelectModeIfActive() {
        if (this.inSelectMode) {
            this.exitSelectMode();
        }

        if (this.presenter != null) {
            this.presenter.openSearch();
        }

    }

    /**
     * Restores the normal toolbar, hides the select bar and bottom bar, and empties the selection.
     * Afterwards it shows the search UI again if a search was running, and reloads the list
     * otherwise. Nothing happens when select mode is already off.
     */
    public void exitSelectMode() {
        if (this.inSelectMode) {
            this.inSelectMode = false;
            this.selectLayout.setVisibility(View.GONE);

            this.toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
            this.toolbarTitle.setText(R.string.history);
            ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
            this.toolbarTitle.setTextColor(ThemeManager.getInstance().getTextColor());
            this.updateToolbarMenu();
            this.bottomBar.setVisibility(View.GONE);

            this.updateSelectAllState();
            this.selectedItems.clear();
            this.refreshAdapter();
            if (this.hasPendingData()) {
                this.showSearch();
            } else {
                this.refresh();
            }
        }


    }

    /**
     * Closes the search panel, then recomputes the toolbar and the empty view; 8 and 0 are
     * View.GONE and View.VISIBLE, so the empty view shows only for an adapter with no rows.
     */
    public void updateEmptyState() {
        if (this.presenter != null) {
            this.presenter.closeSearch();
        }

        this.updateToolbarMenu();
        View empty = this.emptyView;
        byte visibility = 8;
        if (this.adapter != null && this.adapter.getItemCount() == 0) {
            visibility = 0;
        }

        empty.setVisibility(visibility);
    }

    public void closeHost() {
        this.activity.finish();
    }

    public void onLoadStarted() {
        if (this.presenter != null) {
            this.presenter.hideSearchUi();
        }

    }

    public boolean isInSelectMode() {
        return this.inSelectMode;
    }

    /**
     * True only while the search panel reports that it is searching, and false before the panel
     * exists.
     */
    public boolean hasPendingData() {
        return this.presenter != null ? this.presenter.isSearching() : false;
    }

    public void showSearch() {
        if (this.presenter != null) {
            this.presenter.showSearchUi();
        }

    }

    /**
     * A long press toggles the row when in select mode, or otherwise enters select mode with that
     * row as the only selection. It always returns true, which consumes the press.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        if (viewHolder instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            if (this.inSelectMode) {
                this.toggleSelection(holder);
            } else {
                this.selectedItems.add(holder.history);
                this.enterSelectMode(false);
                this.updateSelectionUi();
            }
        }
        return true;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        if (viewHolder instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            int id = view.getId();
            if (id == R.id.bookmark_layout) {
                if (holder.history != null) {
                    this.toggleFavorite(holder);
                }

                return;
            }
            if (id == R.id.item_menu_more) {
                boolean bookmarked = false;
                // Visit count 1 is the bookmarked state that toggleFavorite sets, so the menu's
                // first entry offers to cancel the bookmark.
                if (holder.history.getVisitCount() == 1L) {
                    bookmarked = true;

                }
                this.showItemMenu(holder, view, bookmarked);
                return;
            }

            if (this.inSelectMode) {
                this.toggleSelection(holder);

            } else {
                // Loads the entry at the tapped adapter position in the current tab, leaves any
                // open search, then goes back from this screen.
                UserHistoryItem item = (UserHistoryItem) this.adapter.getItems().get(holder.getAdapterPosition());
                WebViewController.getInstance().loadUrlWithFlag(item.getUrl(), false);
                if (this.hasPendingData()) {
                    this.updateEmptyState();
                }

                this.activity.onBackPressed();
            }
        }

    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int position, MotionEvent event) {
        // Touches are not consumed, so normal click and long-click handling still runs.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_style_a;
    }

    /**
     * Binds views and listeners, then either loads fresh data or restores state after recreation.
     * The search panel is created before any load, because showData calls it.
     */
    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        this.activityManager = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        this.selectLayout = (LinearLayout) view.findViewById(R.id.select_layout);
        this.selectCloseButton = (ImageView) view.findViewById(R.id.select_close);
        this.selectCloseButton.setOnClickListener(this);
        this.selectCountText = (TextView) view.findViewById(R.id.select_count);

        view.findViewById(R.id.select_all).setOnClickListener(this);
        this.selectAllIcon = (AppCompatImageView) view.findViewById(R.id.select_all_icon);
        this.selectAllText = (TextView) view.findViewById(R.id.select_all_text);

        this.toolbar = (Toolbar) view.findViewById(R.id.bm_history_toolbar);
        this.toolbarTitle = (TextView) view.findViewById(R.id.tool_bar_title);

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryFragment.this.activity.onBackPressed();
            }
        });
        this.toolbar.inflateMenu(R.menu.history_menu_style_a);
        this.toolbar.setOnMenuItemClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.history_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));

        this.adapter = new HistoryAdapter(this.activity);
        this.adapter.setSelectionMode(this.inSelectMode);
        this.adapter.setListener(this);

        recyclerView.setAdapter(this.adapter);

        this.emptyView = view.findViewById(R.id.history_empty);

        this.bottomBar = view.findViewById(R.id.bottom_bar_layout);
        this.favoriteLayout = view.findViewById(R.id.favorite_layout);
        this.favoriteLayout.setOnClickListener(this);
        this.favoriteIcon = (AppCompatImageView) view.findViewById(R.id.favorite_icon);
        this.favoriteText = (TextView) view.findViewById(R.id.favorite_text);

        view.findViewById(R.id.share).setOnClickListener(this);
        this.deleteView = view.findViewById(R.id.delete);
        this.deleteView.setOnClickListener(this);
        this.moreView = view.findViewById(R.id.more);
        this.moreView.setOnClickListener(this);


        this.presenter = new HistoryFindPanel(this, view, view);
        this.presenter.clearSearchInput();

        // A fresh start always queries the database through refresh.
        if (savedInstanceState == null) {
            this.refresh();
        } else {
            this.inSelectMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", this.inSelectMode);
            // When recreating, the saved list, if still held, is used instead of querying the database again.
            // inSelectMode must be restored first so that onDataLoaded re-enters select mode.
            Object savedHistory = BundleStore.get("activity.fragment.HistoryStyleAFragment", true);
            if (savedHistory != null) {
                this.showData(savedHistory);
            } else {
                this.refresh();
            }
        }


    }

    /**
     * Called by the base class's load cycle; the raw history list it returns is what showData
     * receives.
     */
    @Override
    protected Object loadData() {
        return BrowserDbManager.getInstance().getUserHistory();
    }

    @Override
    protected void showData(Object data) {
        // Builds the grouped list. Each entry follows a header row for its day group, and a
        // group's header is inserted only before the first entry of that group. The input order is
        // therefore kept, and each header is added once. The raw list without headers is stored as
        // the filtered items, which search, edit, clear and state saving use.
        if (this.adapter != null && data != null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 11 to 14 are hour of day, minute, second and millisecond, so
            // todayStart is local midnight. At 15:20, an entry from 09:00 today gets the first
            // header and one from 23:00 the day before gets the second.
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            long todayStart = calendar.getTimeInMillis();
            // Exactly 24 hours before today's local midnight.
            long yesterdayStart = calendar.getTimeInMillis() - 86400000L;
            List history = (List) data;
            List<UserHistoryItem> grouped = new ArrayList<>();

            int todayAdded = 0;
            int yesterdayAdded = 0;
            int earlierAdded = 0;


            int unknownAdded = 0;
            Iterator iterator = history.iterator();
            while (iterator.hasNext()) {

                UserHistoryItem item = (UserHistoryItem) iterator.next();
                UserHistoryItem header;
                // Section headers are inserted before the first item of each day group
                if (item.getTime() >= todayStart) {
                    if (todayAdded == 0) {
                        // A header is a new item carrying only a title and a checked flag of true.
                        header = new UserHistoryItem();
                        header.setTitle(this.activity.getString(R.string.today));
                        header.setChecked(true);
                        grouped.add(header);
                        todayAdded = 1;
                    }
                } else if (item.getTime() >= yesterdayStart) {
                    if (yesterdayAdded == 0) {
                        header = new UserHistoryItem();
                        header.setTitle(this.activity.getString(R.string.history_yesterday));
                        header.setChecked(true);
                        grouped.add(header);
                        yesterdayAdded = 1;
                    }
                } else if (item.getTime() < yesterdayStart) {
                    if (earlierAdded == 0) {
                        header = new UserHistoryItem();
                        header.setTitle(this.activity.getString(R.string.history_earlier));
                        header.setChecked(true);
                        grouped.add(header);
                        earlierAdded = 1;
                    }
                } else if (unknownAdded == 0) {
                    header = new UserHistoryItem();
                    header.setTitle(this.activity.getString(R.string.unknown));
                    header.setChecked(true);
                    grouped.add(header);
                    unknownAdded = 1;
                }

                grouped.add(item);
            }


            this.adapter.setItems(grouped);
            // The raw list without headers.
            this.adapter.setFilteredItems(history);
            this.refreshAdapter();
            this.presenter.reloadData();
            // When recreated in select mode, the saved selection replaces the current one if
            // BundleStore still holds it, and then select mode is entered again.
            if (this.inSelectMode) {
                ArrayList savedSelection = (ArrayList) BundleStore.get("activity.fragment.HistoryStyleAFragment.SELECT_DATA_KEY", true);
                if (savedSelection != null) {
                    this.selectedItems = savedSelection;
                }

                this.enterSelectMode(false);

                this.updateSelectionUi();
            }

        }

        // While a search is running the empty view stays hidden whatever the count is.
        if (this.hasPendingData()) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            int emptyVisibility = 8;
            if (this.adapter != null && this.adapter.getItemCount() == 0) {
                emptyVisibility = 0;
            }

            this.emptyView.setVisibility(emptyVisibility);
        }
        this.updateToolbarMenu();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 800) {
            this.bool = false;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select_close) {
            this.exitSelectMode();
        } else if (id == R.id.select_all) {
            // Select all starts from an empty list so that entries are not added twice, and then
            // adds every unselected entry unless everything was already selected.
            this.selectedItems.clear();
            if (!this.allSelected) {
                this.selectedItems.addAll(this.adapter.getUnselectedItems());
            } else {
                this.selectedItems.clear();
            }

            this.updateSelectionUi();
            this.updateToolbarMenu();
            this.updateSelectAllState();
            this.refreshAdapter();
        } else {
            if (id == R.id.share) {
                if (this.selectedItems != null && this.selectedItems.size() != 0) {
                    this.shareItems(this.selectedItems);
                    return;
                }
            } else {
                if (id != R.id.delete) {
                    if (id == R.id.favorite_layout) {
                        // A selected favorite icon means at least one chosen entry is not
                        // bookmarked, so all chosen entries are added as bookmarks; otherwise all
                        // are removed. The UI step that clears the selection runs only after the
                        // database call has read it.
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (HistoryFragment.this.favoriteIcon.isSelected()) {
                                    BrowserDbManager.getInstance().addBookmarksFromHistory(HistoryFragment.this.selectedItems);
                                } else {
                                    BrowserDbManager.getInstance().deleteBookmarksMatchingHistory(HistoryFragment.this.selectedItems);
                                }

                                HistoryFragment.this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HistoryFragment.postRefreshEvent();

                                        HistoryFragment.this.exitSelectMode();
                                        HistoryFragment.this.refresh();
                                    }
                                });
                            }
                        });
                    } else if (id == R.id.more) {
                        int[] menuItems = new int[]{R.string.open_in_new_tab, R.string.open_in_incognito_tab};
                        HomeItemMenu menu = new HomeItemMenu(this.activity, menuItems, true);
                        menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                        menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                // Position 0 opens every chosen URL in a normal tab and position 1
                                // opens them in incognito tabs; both then close the host.
                                if (position != 0) {
                                    if (position != 1) {
                                        return;
                                    }

                                    OpenIncognitoTabsEvent incognitoEvent = new OpenIncognitoTabsEvent();
                                    Iterator iterator = HistoryFragment.this.selectedItems.iterator();

                                    while (iterator.hasNext()) {
                                        UserHistoryItem item = (UserHistoryItem) iterator.next();
                                        incognitoEvent.addUrl(item.getUrl());
                                    }

                                    EventBus.getDefault().post(incognitoEvent);
                                } else {
                                    OpenTabsEvent tabsEvent = new OpenTabsEvent();
                                    Iterator iterator = HistoryFragment.this.selectedItems.iterator();

                                    while (iterator.hasNext()) {
                                        UserHistoryItem item = (UserHistoryItem) iterator.next();
                                        tabsEvent.addUrl(item.getUrl());
                                    }
                                    EventBus.getDefault().post(tabsEvent);
                                }

                                HistoryFragment.this.closeHost();
                            }
                        });
                        int[] location = new int[2];
                        View bar = this.bottomBar;
                        bar.getLocationOnScreen(location);
                        // Places the menu's top two menu item heights plus 19 pixels above the top
                        // edge of the bottom bar.
                        menu.showAtLocation(view, 8388661, 0, (location[1] - this.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * 2) - 19);
                    }
                    return;
                }

                // Deletion waits for a confirm dialog; the background delete reads the selection
                // before the UI thread reloads the list and leaves select mode.
                if (this.selectedItems != null && this.selectedItems.size() != 0) {
                    DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this.activity);
                    builder.title = this.activity.getString(R.string.delete);
                    builder.message = this.activity.getString(R.string.clear_data_warning);
                    builder.negativeText = this.activity.getString(R.string.cancel);
                    builder.positiveText = this.activity.getString(R.string.confirm);
                    builder.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BrowserDbManager.getInstance().deleteHistoryItems(HistoryFragment.this.selectedItems);
                                    HistoryFragment.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HistoryFragment.this.refresh();
                                            HistoryFragment.this.exitSelectMode();
                                        }
                                    });
                                }
                            });
                            dialog.dismiss();
                        }
                    };
                    DialogHelper.showDialog(this.activity, builder);

                    return;
                }
            }

            ToastUtils.showToast(this.activity, R.string.select_empty);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int size = this.adapter.getFilteredItems().size();
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            this.exitSelectModeIfActive();
        } else if (itemId == R.id.menu_edit) {
            if (size != 0) {
                if (size == 1) {
                    this.selectedItems.addAll(this.adapter.getFilteredItems());
                }

                this.enterSelectMode(false);

                this.updateSelectionUi();
                this.bottomBar.setVisibility(View.VISIBLE);
            }
        } else if (itemId == R.id.menu_clear_history) {
            DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this.activity);
            builder.title = this.activity.getString(R.string.clear_history);
            builder.message = this.activity.getString(R.string.clear_history_tips);
            builder.negativeText = this.activity.getString(R.string.cancel);
            builder.positiveText = this.activity.getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BrowserDbManager.getInstance().deleteHistoryItems(HistoryFragment.this.adapter.getFilteredItems());
                            HistoryFragment.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HistoryFragment.this.selectedItems.clear();
                                    HistoryFragment.this.refresh();
                                }
                            });
                        }
                    });
                    dialog.dismiss();
                }
            };
            DialogHelper.showDialog(this.activity, builder);
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_CHECK_MODULE", this.inSelectMode);
        BundleStore.put("activity.fragment.HistoryStyleAFragment", this.adapter.getFilteredItems());
        BundleStore.put("activity.fragment.HistoryStyleAFragment.SELECT_DATA_KEY", this.selectedItems);
    }

    @Override
    public void refreshTabs() {
        super.refreshTabs();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
        this.toolbarTitle.setTextColor(ThemeManager.getInstance().getTextColor());
        MenuItem searchItem = this.toolbar.getMenu().findItem(R.id.menu_search);
        VectorDrawableCompat icon = VectorDrawableCompat.create(this.activity.getResources(), R.drawable.ic_search_24dp, this.activity.getTheme());
        if (icon != null) {
            // LightingColorFilter multiplies the icon's colors by the accent color and adds 1.
            icon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getAccentColor(), 1));
            searchItem.setIcon(icon);
        }

        this.presenter.applyTheme();
    }

    /**
     * Handles two kinds of message on the thread that created it: what 0 polls the foreground
     * task, and a what of at least 100 with arg1 100 carries the debounced bookmark write for one
     * row. The fragment is held weakly, so queued messages do not keep it alive.
     */
    public static class HistoryHandler extends Handler {
        private final WeakReference<HistoryFragment> fragmentRef;

        HistoryHandler(HistoryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HistoryFragment fragment = this.fragmentRef.get();
            // What 0: polls the foreground task while the share chooser is open and leaves select mode once another app takes over
            if (msg.what == 0 && fragment != null && fragment.getActivity() != null) {
                // Only the first entry of getRunningTasks(1), the top task, is read.
                ActivityManager.RunningTaskInfo taskInfo = fragment.activityManager.getRunningTasks(1).get(0);
                // The first poll records the top package, so later polls count both that package
                // and this app's own package as no change.
                if (TextUtils.isEmpty(fragment.string)) {
                    fragment.string = taskInfo.topActivity.getPackageName();
                }

                String topPackage = taskInfo.topActivity.getPackageName();
                if (!topPackage.equals(fragment.activity.getPackageName()) && !topPackage.equals(fragment.string)) {
                    fragment.exitSelectMode();
                } else if (fragment.bool) {
                    this.sendEmptyMessageDelayed(0, 30L);
                }
            }

            // Handles the messages queued by toggleFavorite; the visit count is read on the
            // background thread, so it reflects the last toggle.
            if (msg.what >= 100 && msg.arg1 == 100) {
                final UserHistoryItem historyItem = (UserHistoryItem) msg.obj;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Visit count 0 removes any bookmark with this URL; any other count adds
                        // the entry as a bookmark.
                        if (historyItem.getVisitCount() == 0L) {
                            BrowserDbManager.getInstance().deleteBookmarkByUrl(historyItem.getUrl());
                        } else {
                            BrowserDbManager.getInstance().addBookmarkFromHistory(historyItem);
                        }
                        HistoryFragment.postRefreshEvent();
                    }
                });
            }
        }
    }
}

/*
 * Runs a search screen where the text box, the history list and the shortcut buttons all load a
 * page through WebViewController and then finish the activity. initView wires every view and
 * listener. loadData and showData fill the history adapter. onTextChanged filters that list and,
 * as the box empties or fills, swaps the mic and cancel buttons for go and clear. search and
 * searchWith share one exit path: load the URL, hide the keyboard helpers, store a history row off
 * the calling thread unless incognito, release listeners and popups, then finish. A global layout
 * listener places an input help popup in portrait, and releaseResources removes it again.
 */
package settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tabs.BaseTabFragment;
import app.dialog.HomeItemMenu;
import app.dialog.InputHelpPopup;
import app.dialog.PastePopup;
import app.dialog.SearchEnginePopup;
import app.dialog2.SearchUrls;
import app.dialog3.DialogHelper;
import app.database2.BrowserDatabase;
import app.find.WebViewController;
import app.prefs.BrowserHelper;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.entity.SearchHistoryItem;

import executor.BackgroundExecutor;
import app.util.ClipboardUtil;
import image.ImageLoader;
import theme.ThemeManager;
import util.DensityUtils;
import app.util.KeyboardUtils;
import util.ToastUtils;
import util.ViewBackgroundUtils;
import incognito.IncognitoState;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseTabFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, ViewTreeObserver.OnGlobalLayoutListener {

	private EditText searchInput;
	private AppCompatImageView selectSearchButton;
	private RecyclerView historyRecycler;
	private HistoryAdapter historyAdapter;
	/**
	 * Full history as loaded from the database; the adapter may hold a filtered copy, but this
	 * list is what an empty box restores and what row deletion edits.
	 */
	private List<String> historyList;
	private View micButton, cancelButton, goButton, clearButton, rootView;
	/**
	 * Created lazily by updateKeyboardPopup on the first portrait layout pass and reused after
	 * that; dismissed on landscape, on cancel, on search and on release.
	 */
	private InputHelpPopup keyboardPopup;
	/**
	 * Kept so that a second failed voice start does not open another download dialog while one is
	 * already showing.
	 */
	private DialogHelper speechDialog;
	/**
	 * Set only when a paste popup is shown; releaseResources dismisses it if it is still showing.
	 */
	private PastePopup pasteWindow;
	private View assistLayout;
	private TextView imageButton, videoButton, wikiButton, newsButton, shoppingButton;
	private View currentPageInfoLayout;
	private AppCompatImageView currentPageIcon;
	private TextView currentPageTitle;
	private TextView currentPageUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search;
	}

	@Override
	public void refresh() {
		// Uses the same visibility rule as onTextChanged, so a refresh with text already in the
		// box shows go and clear instead of mic and cancel.
		if (!TextUtils.isEmpty(searchInput.getText())) {
			micButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			goButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
		} else {
			micButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			goButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
		}
		super.refresh();
	}

	@Override
	protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {

		rootView = contentView;

		selectSearchButton = contentView.findViewById(R.id.select_search_btn);
		SearchEnginePopup.updateIcon(selectSearchButton);
		selectSearchButton.setOnClickListener(this);

		searchInput = contentView.findViewById(R.id.main_title_url);
		// Registered only on API 16 and later, matching releaseResources, which removes it with a
		// call that exists from API 16.
		if (Build.VERSION.SDK_INT >= 16) {
			searchInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		// A title argument pre-fills the box; this happens before the text watcher is added at the
		// end of initView, so onTextChanged does not run for it.
		if (null != getArguments() && getArguments().containsKey("title")) {
			searchInput.setText(getArguments().getString("title"));
		}

		searchInput.setFocusable(true);
		searchInput.requestFocus();
		searchInput.setFocusableInTouchMode(true);
		searchInput.setOnEditorActionListener(this);
		searchInput.setOnClickListener(this);

		assistLayout = contentView.findViewById(R.id.assist_search_layout);
		// The assist buttons can show only when the controller reports its home page, with
		// SearchUrls deciding visibility from the current text; otherwise they stay gone.
		assistLayout.setVisibility(hasCurrentWebView() ? SearchUrls.getUrlVisibility(searchInput.getText().toString()) : View.GONE);

		imageButton = contentView.findViewById(R.id.search_image);
		imageButton.setOnClickListener(this);
		videoButton = contentView.findViewById(R.id.search_video);
		videoButton.setOnClickListener(this);
		wikiButton = contentView.findViewById(R.id.search_wiki);
		wikiButton.setOnClickListener(this);
		newsButton = contentView.findViewById(R.id.search_news);
		newsButton.setOnClickListener(this);
		shoppingButton = contentView.findViewById(R.id.search_shopping);
		shoppingButton.setOnClickListener(this);

		currentPageInfoLayout = contentView.findViewById(R.id.current_page_info_layout);
		currentPageInfoLayout.setOnClickListener(this);
		currentPageIcon = contentView.findViewById(R.id.current_page_info_icon);
		currentPageTitle = contentView.findViewById(R.id.current_page_info_title);
		currentPageUrl = contentView.findViewById(R.id.current_page_info_url);

		contentView.findViewById(R.id.current_page_info_share).setOnClickListener(this);
		contentView.findViewById(R.id.current_page_info_copy).setOnClickListener(this);
		contentView.findViewById(R.id.current_page_info_edit).setOnClickListener(this);
		updateCurrentPageInfo();

		historyRecycler = contentView.findViewById(R.id.history_record);
		historyRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		historyAdapter = new HistoryAdapter();
		historyRecycler.setAdapter(historyAdapter);

		micButton = contentView.findViewById(R.id.main_icon_mic);
		micButton.setOnClickListener(this);

		cancelButton = contentView.findViewById(R.id.main_text_cancel);
		cancelButton.setOnClickListener(this);

		goButton = contentView.findViewById(R.id.main_icon_go);
		goButton.setOnClickListener(this);

		clearButton = contentView.findViewById(R.id.main_icon_clear);
		clearButton.setOnClickListener(this);

		searchInput.addTextChangedListener(this);

		// Shows the keyboard after a 200 ms delay, on the Timer's background thread rather than
		// the main thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(searchInput, activity);
			}
		}, 200);
	}

	@Override
	protected Object loadData() {
		// Returns the stored search history URLs; showData casts this result back to List<String>.
		return BrowserDatabase.getInstance().getSearchHistoryUrls();
	}

	@Override
	protected void showData(Object result) {
		// The full list is kept in historyList, so each filter pass in onTextChanged starts from
		// every entry.
		historyList = (List<String>) result;
		historyAdapter.setItems(historyList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
			// 300 is the request code startVoiceSearch passes; only a successful result with at
			// least one match is used, and the first match becomes the query.
			case 300:
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<String> matches = imageReturnedIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (matches.size() > 0) {
						String searchWord = matches.get(0);
						// Setting the text fires onTextChanged first; search then loads the
						// recognised words and finishes the activity.
						searchInput.setText(searchWord);
						search(searchWord);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		String url;

		// The type codes 0 to 4 given to searchWith pick the image, video, wiki, news and shopping
		// URL builders, in that order.
		switch (v.getId()) {
			case R.id.main_title_url:
				// Tapping the box offers a paste popup, but only when the box is empty and the
				// clipboard holds text.
				pasteFromClipboard(v);
				break;
			case R.id.main_text_cancel:
				dismissKeyboardPopup();
				// Leaves without searching; the keyboard and its popup are hidden first.
				activity.onBackPressed();
				break;
			case R.id.main_icon_clear:
				// Clearing the text fires onTextChanged, which restores the full history and swaps
				// go and clear back for mic and cancel.
				searchInput.setText("");
				break;
			case R.id.main_icon_mic:
				startVoiceSearch();
				break;
			case R.id.main_icon_go:
				url = searchInput.getText().toString();
				search(url);
				break;
			case R.id.select_search_btn:
				dismissKeyboardPopup();
				final SearchEnginePopup searchEnginePopup = new SearchEnginePopup(activity);
				searchEnginePopup.setIconView(selectSearchButton);
				searchEnginePopup.show(v);
				break;
			case R.id.search_image:
				searchWith(searchInput.getText().toString(), 0);
				break;
			case R.id.search_video:
				searchWith(searchInput.getText().toString(), 1);
				break;
			case R.id.search_wiki:
				searchWith(searchInput.getText().toString(), 2);
				break;
			case R.id.search_news:
				searchWith(searchInput.getText().toString(), 3);
				break;
			case R.id.search_shopping:
				searchWith(searchInput.getText().toString(), 4);
				break;
			case R.id.current_page_info_layout:
				// Tapping the current page row reloads its URL through the normal search path,
				// which also records it in history.
				search(currentPageUrl.getText().toString());
				break;
			case R.id.current_page_info_share:
				shareUrl(currentPageUrl.getText().toString());
				break;
			case R.id.current_page_info_copy:
				KeyboardUtils.hideKeyboard(searchInput, activity);
				ClipboardUtil.copyText(activity, currentPageUrl.getText().toString());
				ToastUtils.showToast(activity, R.string.menu_copy_succeed);
				break;
			case R.id.current_page_info_edit:
				// Puts the page URL in the box for editing with the cursor at the end; the text
				// watcher then refilters history against it.
				searchInput.setText(currentPageUrl.getText().toString());
				searchInput.setSelection(searchInput.length());
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape dismisses the popup, and onGlobalLayout ignores landscape layouts, so the
		// popup is not shown again until portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (keyboardPopup != null) {
				keyboardPopup.dismiss();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Stops text callbacks, then drops the layout listener and popups through releaseResources
		// before the base class tears the view down.
		searchInput.removeTextChangedListener(this);
		releaseResources();
		super.onDestroyView();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, done, next, send and go all submit the current text as it is (search ignores an empty one).
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
			actionId == EditorInfo.IME_ACTION_DONE ||
			actionId == EditorInfo.IME_ACTION_NEXT ||
			actionId == EditorInfo.IME_ACTION_SEND ||
			actionId == EditorInfo.IME_ACTION_GO ||
			(event != null && event.getAction() == KeyEvent.KEYCODE_ENTER)) {

			// Returning true marks the editor action as handled.
			final String keyword = searchInput.getText().toString();
			search(keyword);
			return true;
		}

		return false;
	}

	@Override
	public void onGlobalLayout() {
		// Only portrait layouts are measured; in landscape the popup is left as it is.
		Configuration configuration = activity.getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Rect frame = new Rect();
			searchInput.getWindowVisibleDisplayFrame(frame);
			int height = searchInput.getRootView().getHeight();
			// heightDiff is the part of the root view below the visible frame. For a root of 1920
			// and a frame bottom of 1100 it is 820, which is at least 200, so the popup is shown
			// anchored at 1100.
			int heightDiff = height - frame.bottom;
			updateKeyboardPopup(heightDiff, frame.bottom);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The window's soft input state follows the popup: it is kept visible when the popup is up
		// and hidden otherwise.
		if (keyboardPopup != null && keyboardPopup.isShowing()) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A NullPointerException anywhere in this update, such as historyList still being null
		// when typing starts before showData runs, is caught and dropped, and the rest of the
		// update is skipped.
		try {
			if (TextUtils.isEmpty(s)) {
				// An empty box shows the whole history again.
				historyAdapter.setItems(historyList);
				micButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				goButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
			} else {
				micButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				goButton.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);

				// Matching is case-insensitive and by substring under a lock on the adapter class:
				// typing "new" keeps "News today" and "renew" and skips empty entries.
				synchronized (HistoryAdapter.class) {
					List<String> items = new ArrayList<>();
					for (String item : historyList) {
						if (!TextUtils.isEmpty(item)) {
							if (item.toUpperCase().contains(s.toString().toUpperCase())) {
								items.add(item);
							}
						}
					}

					historyAdapter.setItems(items);
				}
			}

			// Recomputed on every change, because SearchUrls decides visibility from the current
			// text.
			assistLayout.setVisibility(hasCurrentWebView() ? SearchUrls.getUrlVisibility(searchInput.getText().toString()) : View.GONE);
			updateCurrentPageInfo();
		} catch (NullPointerException ignored) {
		}
	}

	@Override
	public void refreshTabs() {
		super.refreshTabs();

		// Rebuilds the box background on each theme refresh with a 10 dp corner radius, using the
		// search_color resource in night mode and a fixed color otherwise.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(ThemeManager.getInstance().isNightMode() ? getResources().getColor(R.color.search_color) : -1);
		gradientDrawable.setCornerRadius(DensityUtils.dpToPx(activity, 10));

		View titleParent = rootView.findViewById(R.id.main_title_url_parent);
		ViewBackgroundUtils.setBackground(titleParent, gradientDrawable);

		// Hint and text colors switch with night mode; the text is opaque white at night and
		// opaque black by day.
		searchInput.setHintTextColor(ThemeManager.getInstance().isNightMode() ? -11775396 : -5000269);
		searchInput.setTextColor(ThemeManager.getInstance().isNightMode() ? 0xFFFFFFFF : 0xFF000000);

		updateBackgrounds();
	}

	/**
	 * 查询数据
	 *
	 * @param target 搜索
	 */
	public void search(String target) {
		// An empty box does nothing: the screen stays for the user to type.
		if (TextUtils.isEmpty(target.trim())) {
			return;
		}
		// The untrimmed text is loaded while history stores the trimmed form, so " cats " loads as
		// typed and is saved as "cats".
		WebViewController.getInstance().loadUrlWithFlag(target, false);
		dismissKeyboardPopup();
		// Incognito skips the history write; otherwise the row is inserted on BackgroundExecutor,
		// off the calling thread.
		if (!IncognitoState.getInstance().isIncognito()) {
			final SearchHistoryItem item = new SearchHistoryItem();
			item.setUrl(target.trim());
			item.setTime(System.currentTimeMillis());
			// Type 1 is the value both search and searchWith store.
			item.setType(1);
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					BrowserDatabase.getInstance().insertSearchHistory(item);
				}
			});
		}
		// The listener and popups are released before finish, since the activity closes right
		// after.
		releaseResources();
		activity.finish();
	}

	/**
	 * 释放资源
	 */
	public void releaseResources() {
		// Called from search, searchWith and onDestroyView, so it can run twice on one exit; each
		// step only removes or dismisses.
		if (Build.VERSION.SDK_INT >= 16) {
			searchInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}

		if (keyboardPopup != null) {
			keyboardPopup.dismiss();
		}

		if (pasteWindow != null && pasteWindow.isShowing()) {
			pasteWindow.dismiss();
		}
	}

	/**
	 * Shows a header row at position 0 followed by one row per item, or no rows at all when the
	 * list is null or empty.
	 */
	private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<String> items;

		public List<String> getItems() {
			return items;
		}

		public void setItems(List<String> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// With 3 items the count is 4: position 0 is the header, and positions 1 to 3 map to
			// items 0 to 2.
			return (items == null || items.size() == 0) ?
					0 : items.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				// View type 1 marks the header; every other position uses the default type and
				// becomes a HistoryViewHolder.
				return 1;
			}
			return super.getItemViewType(position);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof HistoryViewHolder) {
				((HistoryViewHolder) holder).bindItem();
			} else {
				((HeaderViewHolder) holder).applyTheme();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				return new HeaderViewHolder(LayoutInflater.from(activity)
						.inflate(R.layout.search_history_item_header, parent, false));
			}
			return new HistoryViewHolder(LayoutInflater.from(activity)
					.inflate(R.layout.search_history_item, parent, false));
		}
	}

	/**
	 * Header row whose clear button asks for confirmation before wiping all stored search history.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public HeaderViewHolder(View itemView) {
			super(itemView);
			itemView.findViewById(R.id.btn_clear).setOnClickListener(this);
		}

		public void applyTheme() {
			ThemeManager.getInstance().applyTheme(itemView);
		}

		@Override
		public void onClick(View v) {

			DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
			builder.title = getString(R.string.delete);
			builder.message = getString(R.string.clear_search_history);
			builder.negativeText = getString(R.string.cancel);
			builder.positiveText = getString(R.string.confirm);
			builder.positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clears the table on this thread, then calls the fragment's refresh.
					BrowserDatabase.getInstance().clearSearchHistory();
					refresh();
				}
			};
			builder.negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			DialogHelper.showDialog(activity, builder);
		}
	}

	/**
	 * One history row: tapping it searches the entry, the put button copies it into the box, and a
	 * long press offers deletion.
	 */
	private class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		AppCompatImageView putButton;
		private String query;
		TextView titleView;

		public HistoryViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.title);
			putButton = itemView.findViewById(R.id.btn_put_txt);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			putButton.setOnClickListener(this);
		}

		private void showDeleteMenu(View view) {
			final int[] menus = new int[] { R.string.delete_history };
			// Anchors the menu at the row's right edge, 5 dp above its top on screen.
			final HomeItemMenu menu = new HomeItemMenu(activity, menus, true) {
				@Override
				protected int[] getAnchorLocation(View view) {
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					location[0] += view.getWidth();
					location[1] -= DensityUtils.dpToPx(activity, 5);
					return location;
				}
			};
			menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
				public void onDismiss() {
				}
			});
			menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
				@Override
				public void onSelect(int pos) {
					if (pos == 0) {
						// The database delete runs in the background, while the entry is removed
						// from the full historyList right away and the adapter is redrawn.
						BackgroundExecutor.execute(new Runnable() {
							@Override
							public void run() {
								BrowserDatabase.getInstance().deleteSearchHistory(query);
							}
						});
						historyList.remove(query);
						historyAdapter.notifyDataSetChanged();
					}
				}
			});
			menu.show(view);
		}

		public void bindItem() {
			ThemeManager.getInstance().applyTheme(itemView);
			// Adapter positions are shifted by one for the header, so position 1 reads item 0 of
			// the adapter's current list.
			query = historyAdapter.getItems().get(getAdapterPosition() - 1);
			int restrict = activity.getResources().getInteger(R.integer.restrict);
			// Long entries are cut to the restrict integer resource: with restrict 20, a
			// 25-character query shows its first 20 characters, while query keeps the full text
			// for searching.
			if (query.length() > restrict) {
				titleView.setText(query.substring(0, restrict));
			} else {
				titleView.setText(query);
			}
		}

		@Override
		public void onClick(View v) {
			// The put button fills the box and moves the cursor to the end instead of searching.
			if (v.getId() == R.id.btn_put_txt) {
				searchInput.setText(query);
				searchInput.setSelection(query.length());
			} else {
				search(query);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so no click follows it.
			showDeleteMenu(v);
			KeyboardUtils.hideKeyboard(searchInput, activity);
			return true;
		}
	}

	private void pasteFromClipboard(View view) {
		final String clipboardText = ClipboardUtil.getText(activity);
		// The popup appears only for non-empty clipboard text and an empty or missing box, so a
		// box that already holds text never gets it.
		if (!TextUtils.isEmpty(clipboardText) && (searchInput == null || searchInput.getText() == null ||
				TextUtils.isEmpty(searchInput.getText()))) {
			pasteWindow = new PastePopup(activity);
			pasteWindow.setListener(new PastePopup.PasteClickListener() {
				@Override
				public void onClick(PastePopup window, View v) {
					window.dismiss();
					searchInput.setText(clipboardText);
					searchInput.setSelection(clipboardText == null ? 0 : clipboardText.length());
					// A button tagged PasteAndGo also submits the pasted text; any other choice
					// only fills the box.
					if ("PasteAndGo".equals(v.getTag())) {
						search(searchInput.getText().toString());
					}
				}
			});
			pasteWindow.show(view);
		}
	}

	private boolean hasCurrentWebView() {
		// Returns true when the controller reports its home page; the assist buttons need true and
		// the current page row needs false.
		return WebViewController.getInstance().isHomePage();
	}

	/**
	 * 开始语音搜索
	 */
	private void startVoiceSearch() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.starting_speech));
			// Request code 300 is what onActivityResult matches to read the recognised words.
			startActivityForResult(intent, 300);
		} catch (Exception e) {
			// Reached when starting recognition throws, for example when no app handles the
			// intent; a dialog that is already showing is not opened again.
			if (speechDialog != null && speechDialog.isShowing()) {
				return;
			}
			DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
			builder.title = getString(R.string.tips);
			builder.message = getString(R.string.download_speech);
			builder.negativeText = getString(R.string.cancel);
			builder.positiveText = getString(R.string.download);
			builder.positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The positive button opens a fixed store URI with ACTION_VIEW.
					Uri speechUrl = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
					Intent speechIntent = new Intent(Intent.ACTION_VIEW, speechUrl);
					startActivity(speechIntent);
				}
			};
			builder.negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			speechDialog = new DialogHelper(activity, builder);
			speechDialog.show();
		}
	}

	/**
	 * 通过某个搜索引擎搜索
	 * @param query 查询关键词
	 * @param type 搜索类型
	 */
	private void searchWith(String query, int type) {
		String searchUrl;
		switch (type) {
			case 0:
				searchUrl = SearchUrls.googleImageSearchUrl(query);
				break;
			case 1:
				searchUrl = SearchUrls.youtubeSearchUrl(query);
				break;
			case 2:
				searchUrl = SearchUrls.wikipediaUrl(query);
				break;
			case 3:
				searchUrl = SearchUrls.googleNewsSearchUrl(query);
				break;
			case 4:
				searchUrl = SearchUrls.amazonSearchUrl(query);
				break;
			default:
				// Any other type loads the query itself as the URL.
				searchUrl = query;
		}

		WebViewController.getInstance().loadUrlWithFlag(searchUrl, false);
		dismissKeyboardPopup();

		if (!IncognitoState.getInstance().isIncognito()) {
			final SearchHistoryItem item = new SearchHistoryItem();
			// History stores the typed query, not the built URL, so a shopping search for "shoes"
			// is saved as "shoes".
			item.setUrl(query.trim());
			item.setTime(System.currentTimeMillis());
			item.setType(1);
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					BrowserDatabase.getInstance().insertSearchHistory(item);
				}
			});
		}

		releaseResources();
		activity.finish();
	}

	/**
	 * 更新背景
	 */
	private void updateBackgrounds() {
		// All five assist buttons share one day or night background.
		int resId = ThemeManager.getInstance().isNightMode()
				? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day;
		imageButton.setBackgroundResource(resId);
		videoButton.setBackgroundResource(resId);
		wikiButton.setBackgroundResource(resId);
		newsButton.setBackgroundResource(resId);
		shoppingButton.setBackgroundResource(resId);
	}

	/**
	 * 隐藏键盘
	 */
	private void dismissKeyboardPopup() {
		// Hides the soft keyboard and also the helper popup, if one was created.
		KeyboardUtils.hideKeyboard(searchInput, activity);
		if (keyboardPopup != null) {
			keyboardPopup.dismiss();
		}
	}

	/**
	 * 更新当前页面信息
	 */
	private void updateCurrentPageInfo() {
		CustomWebView customWebView;
		if (!hasCurrentWebView() && ((customWebView = WebViewController.getInstance().getCurrentView()) != null)) {
			currentPageInfoLayout.setVisibility(View.VISIBLE);
			ImageLoader.display(currentPageIcon, customWebView.pageState.getIcon(), ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
			currentPageTitle.setText(customWebView.getTitle());
			currentPageUrl.setText(customWebView.getUrl());
		} else {
			currentPageInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新输入键盘弹出框
	 * @param heightDiff 输入键盘高度差
	 * @param anchorY 位置
	 */
	private void updateKeyboardPopup(int heightDiff, int anchorY) {
		// The popup is created once, on the first portrait layout pass.
		if (keyboardPopup == null) {
			keyboardPopup = new InputHelpPopup(activity, searchInput);
		}

		// At 200 or more the popup is shown at anchorY, or moved only when the anchor has changed;
		// below 200 it is dismissed.
		if (heightDiff >= 200) {
			if (keyboardPopup.isShowing()) {
				if (anchorY != keyboardPopup.getAnchorY()) {
					keyboardPopup.updatePosition(anchorY);
				}
			} else {
				keyboardPopup.show(anchorY);
			}
		} else {
			keyboardPopup.dismiss();
		}
	}

	private void shareUrl(String url) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ac_share));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
		// Wraps the send intent in a chooser titled with the share_web_page string, so the user
		// picks the target app each time.
		sharingIntent = Intent.createChooser(sharingIntent, activity.getString(R.string.share_web_page));
		activity.startActivity(sharingIntent);
	}

}

/*
 * Screen for finding a city: the user types a name and starts a search with the search icon or a
 * keyboard action, a searching dialog appears and CityManager.search runs. Results come back as
 * EventBus events, which close the dialog and either fill the search list or show the empty hint;
 * editing the text hides that hint again. The activity registers with the default EventBus in
 * redirectIfNeeded and unregisters in onDestroy. Two CityAdapter lists are set up, one for popular
 * cities and one for search results.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.view.avi.AVLoadingIndicatorView;
import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import app.adapter.CityAdapter;

import event.CitySearchErrorEvent;
import event.CitySearchEvent;

import com.weather.common.CityManager;

import theme.ThemeManager;

import app.util.KeyboardUtils;

import loading.Maintenance;

import ads.InterstitialAds;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import app.dialog3.DialogHelper;

import input.InputUtils;

public class AddCityActivity extends WebBaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private Toolbar toolbar;
    private AppCompatEditText searchText;
    private CityAdapter popularAdapter;
    private CityAdapter searchAdapter;
    private RecyclerView searchResultList;
    private AVLoadingIndicatorView loadingView;
    private View searchLayout;
    private View emptyHint;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Interstitial ads are suppressed while the views are set up and allowed again at the end
        // of this method.
        InterstitialAds.setSuppressed(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchLayout = findViewById(R.id.search_layout);
        searchText = (AppCompatEditText) findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(this);
        searchText.addTextChangedListener(this);
        findViewById(R.id.search_icon).setOnClickListener(this);


        RecyclerView popularList = (RecyclerView) findViewById(R.id.popular_city);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_anim);
        loadingView.setIndicatorColor(ThemeManager.getInstance().getAccentColor());
        // A one-span GridLayoutManager lays the popular cities out as a single vertical column.
        popularList.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));

        popularList.setAdapter(popularAdapter = new CityAdapter(this, 1));

        searchResultList = (RecyclerView) findViewById(R.id.search_city_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        searchResultList.setLayoutManager(layoutManager);
        searchResultList.setAdapter(searchAdapter = new CityAdapter(this, 2));
        emptyHint = findViewById(R.id.empty_hint);
        // The keyboard opens straight away so the user can type at once.
        KeyboardUtils.showKeyboard(searchText, this);
        InterstitialAds.setSuppressed(false);
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        searchLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_city;
    }

    @Override
    protected boolean redirectIfNeeded(Bundle savedInstanceState) {
        // Registered before super runs, so the subscription exists whatever the base class
        // decides; onDestroy checks isRegistered before removing it.
        EventBus.getDefault().register(this);
        return super.redirectIfNeeded(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes any searching dialog still shown when the user leaves.
        Maintenance.dismissLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_icon) {
            startSearch(InputUtils.getText(searchText));
        }
    }

    @Override
    protected void onDestroy() {
        Maintenance.dismissLoading();
        if (null != searchAdapter) {
            searchAdapter.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Go, Search, Done, Send and Next all start a search and consume the action, so the
        // keyboard's default handling for them does not run.
        if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_SEARCH)
                || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEND)
                || (actionId == EditorInfo.IME_ACTION_NEXT)
                || (event != null && event.getAction() == KeyEvent.KEYCODE_ENTER)) {
            startSearch(InputUtils.getText(searchText));
            return true;
        } else {
            return false;
        }
    }

    private void startSearch(String search) {
        // Empty input shows no dialog and starts no search.
        if (TextUtils.isEmpty(search)) {
            return;
        }
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(this);
        builder.keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing Back while the dialog is open closes the loading dialog; returning
                // false lets the dialog's own key handling run as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Maintenance.dismissLoading();
                }
                return false;
            }
        };
        builder.message = getResources().getString(R.string.searching);
        DialogHelper.showDialog(this, builder);
        // The search starts after the dialog is shown; its outcome arrives later as a
        // CitySearchEvent or a CitySearchErrorEvent.
        CityManager.search(search);
    }

    @Subscribe
    public void onEvent(CitySearchEvent citySearchEvent) {
        Maintenance.dismissLoading();
        // A null or empty list shows the hint and leaves the previous results in the adapter;
        // otherwise the hint hides and the list is replaced.
        if (citySearchEvent.getCities() == null || citySearchEvent.getCities().size() == 0) {
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            searchAdapter.setItems(citySearchEvent.getCities());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides a stale no-results hint until the next search answers.
        emptyHint.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Subscribe()
    public void onEvent(CitySearchErrorEvent citySearchErrorEvent) {
        // As a search that found nothing: the loading dialog goes and the hint shows.
        Maintenance.dismissLoading();
        emptyHint.setVisibility(View.VISIBLE);
    }
}

package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import util.AppHandler;
import executor.BackgroundExecutor;

/**
 * Base of the list and settings pages: inflates getLayoutId(), lets the page set up its views and
 * theme, then loads its data off the main thread (loadData) and shows it on the main thread
 * (showData) at each refresh().
 */
public abstract class DataRefresher extends Fragment {
    public AppCompatActivity activity;
    protected Context context;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView, inflater, savedInstanceState);
        initTheme();
        onFullScreenChanged();
        refresh();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initTheme();

    /**
     * Called when the full-screen setting may have changed.
     */
    public abstract void onFullScreenChanged();

    /**
     * Runs off the main thread; its result is handed to showData. Pages without data keep null.
     */
    protected Object loadData() {
        return null;
    }

    /**
     * Runs on the main thread with loadData's result, while the page is still attached.
     */
    protected void showData(Object data) {
    }

    public void refresh() {
        BackgroundExecutor.execute(() -> {
            Object data = loadData();
            AppHandler.getInstance().post(() -> {
                if (isAdded()) {
                    showData(data);
                }
            });
        });
    }

    /**
     * In full screen the page lays out under the status bar; otherwise it keeps clear of it.
     */
    protected void applyFullScreen(View view, boolean fullScreen) {
        if (view != null) {
            view.setFitsSystemWindows(!fullScreen);
            view.requestApplyInsets();
        }
    }
}

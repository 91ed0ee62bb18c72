package com.prisario.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import ads.AppOpenAdManager;

/**
 * Root of the program's screens. onCreate asks redirectIfNeeded first (a screen that redirects
 * stops there), then sets the layout of getLayoutId(), keeps its root in rootView, calls
 * onRootViewSet(), then onInitView(), whose base form calls initView().
 */
public abstract class BActivity extends AppCompatActivity {
    protected View rootView;
    protected final AppOpenAdManager appOpenAdManager = new AppOpenAdManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectIfNeeded(savedInstanceState)) {
            return;
        }
        setContentView(getLayoutId());
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        onRootViewSet();
        onInitView(savedInstanceState);
    }

    /**
     * True when this screen has sent the user elsewhere and is finishing: nothing more is set up.
     */
    protected boolean redirectIfNeeded(Bundle savedInstanceState) {
        return isFinishing();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Hook: called once rootView holds the root of the layout.
     */
    protected void onRootViewSet() {
    }

    protected void onInitView(Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    /**
     * An app-open ad may show over this screen unless the next one is to be skipped.
     */
    public boolean allowAppOpenAdShown() {
        return !appOpenAdManager.isIgnoreOnce();
    }
}

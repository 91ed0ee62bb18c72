/*
 * Shows one gift entry in a dialog that is tracked statically, and rebuilds its content for the
 * current orientation. showGift builds and shows the dialog and stores it in current. onShow and
 * onDismiss keep that field up to date. dismissCurrent, or any dismiss, runs the caller's Runnable
 * once. The content comes from GiftViewBuilder and sits in a ConfigurationFrameLayout that reports
 * configuration changes back to this dialog, so the view is replaced and the window width is
 * recomputed. Building the dialog also makes an interstitial ad request.
 */
package app.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import u3.AnalyticsManager;
import ads.InterstitialAds;
import config.ConfigurationChangeListener;
import util.DebugConfig;
import giftview.GiftViewBuilder;
import base.RateIds;
import util.DisplayUtils;

public class GiftDisplayDialog extends Dialog implements DialogInterface.OnDismissListener, ConfigurationChangeListener, DialogInterface.OnShowListener {

    /**
     * Shared across all instances, so showing a second dialog replaces the reference to the first.
     * showGift and onShow set it; dismissCurrent and onDismiss clear it.
     */
    private static GiftDisplayDialog current;
    private final GiftViewBuilder giftView;
    private final ConfigurationFrameLayout container;
    /**
     * Runs at most once. runDismissCallback nulls it after running, so dismissCurrent followed by
     * the onDismiss listener does not invoke it twice.
     */
    private Runnable dismissCallback;

    public GiftDisplayDialog(Context context, GiftEntity giftEntity, Runnable runnable) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.dismissCallback = runnable;
        giftView = GiftViewBuilder.create(context, giftEntity);
        container = new ConfigurationFrameLayout(context);
        container.setOnConfigurationChangeListener(this);
        // Called directly to place the first content view before setContentView. A Dialog creates
        // its window in its constructor, so the getWindow check inside passes here.
        onConfigurationChanged(context.getResources().getConfiguration());
        setContentView(container);
        setOnDismissListener(this);
        setOnShowListener(this);
        InterstitialAds.showAd(context, 0, 0);
    }

    public static void dismissCurrent() {
        if (current != null) {
            // The callback runs before dismiss, so it still fires if dismiss throws. In that case
            // current stays set.
            current.runDismissCallback();
            try {
                current.dismiss();
                current = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runDismissCallback() {
        if (dismissCallback != null) {
            dismissCallback.run();
            dismissCallback = null;
        }
    }

    public static boolean isGiftShowing() {
        try {
            // Any exception from the check is reported as not showing.
            return current != null && current.isShowing();
        } catch (Exception e) {
            return false;
        }
    }

    private void applyWindowLayout(Window window) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 0.9 of the screen width and the height wraps the content. This is applied
        // from show(), after super.show().
        layoutParams.width = DisplayUtils.getScreenWidthPercent(getContext(), 0.9f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(RateIds.DIALOG_BACKGROUND);
    }

    public static void showGift(Context context, GiftEntity giftEntity, Runnable runnable) {
        if (context != null) {
            try {
                current = new GiftDisplayDialog(context, giftEntity, runnable);
                // If construction or show throws, the callback still runs in the catch block, so
                // the caller's continuation is not lost.
                current.show();
                AnalyticsManager.logEvent(1);
            } catch (Exception e) {
                DebugConfig.logError("GiftDisplayDialog", e);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Each change discards the old view and builds a new one for landscape or portrait. The
        // new view gets MATCH_PARENT width and WRAP_CONTENT height (-1, -2).
        if (getWindow() != null) {
            container.removeAllViews();
            View view = giftView.createView(DisplayUtils.isLandscape(configuration));
            container.addView(view, new FrameLayout.LayoutParams(-1, -2));
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = DisplayUtils.getWidthRatioForConfiguration(getContext(), configuration, 0.9f);
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        AnalyticsManager.logDialogDismiss();
        // Clearing current before the callback keeps isGiftShowing false while the callback runs.
        // The callback call does nothing if dismissCurrent already ran it.
        if (current != null) {
            current = null;
        }
        runDismissCallback();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AnalyticsManager.logDialogShow();
        // Only adopts this dialog when nothing is tracked, so a reference that showGift already
        // set is kept.
        if (current == null) {
            current = this;
        }
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            applyWindowLayout(getWindow());
        }
    }
}

/*
 * Shows a bottom-anchored dialog where the user picks one of five stars, optionally with a
 * recommended gift entry below them. showDialog builds the dialog and keeps it in a static slot,
 * which dismissCurrent, dismissFor, dismissSelf and onDismiss clear. The constructor calls
 * updateLayout, which inflates the portrait or landscape layout, wires a StarGroup and the two
 * buttons, inflates the gift stub and walks the view tree to apply dark or light colors. An
 * orientation flip seen by onConfigurationChanged or onWindowFocusChanged reruns updateLayout.
 * Results reach the listener through postNotify, 50 ms after the dialog is dismissed.
 */
package app.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationLinearLayout;

import java.util.LinkedList;

import app.ads.AdSettings;
import ads.InterstitialAds;
import base.RateIds;
import config.ConfigurationChangeListener;
import filter.GiftRequest;
import gift.GiftManager;
import image.ImageLoader;
import progress.MathUtils;
import u3.AnalyticsManager;
import app.util.ColorUtils;
import util.DebugConfig;
import util.DensityUtils;
import util.DisplayUtils;
import utils.DrawableUtils;
import util.AppHandler;
import util.ToastUtils;
import util.ViewBackgroundUtils;

public class RateDialog extends Dialog implements View.OnClickListener, StarGroup.OnStarSelectedListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener, ConfigurationChangeListener {

    private static final String TAG = "RateDialog";
    private final OnRateListener listener;
    private final Activity activity;

    private StarGroup rateStars;
    private TextView rateButton;
    private ImageView rateImage;
    private ScaleAnimation scaleAnimation;
    /**
     * Indexed by star index 0..4, so the fourth star (index 3) shows RateIds.rateLevel4.
     */
    private final int[] starImages = new int[]{RateIds.rateLevel1, RateIds.rateLevel2, RateIds.rateLevel3, RateIds.rateLevel4, RateIds.rateLevel5};
    private boolean darkTheme; // 暗色
    /**
     * Holds at most one dialog. Only showDialog sets it; each dismissal path clears it when it
     * still points at that dialog.
     */
    private static RateDialog sCurrentDialog;
    private final boolean hasGift;
    private final GiftEntity giftEntity; //应用推荐 礼物
    private boolean landscape; // 横屏
    /**
     * After a feedback result, AnalyticsManager.setRateNeeded gets the negation of this flag.
     */
    private boolean fromMain;

    // manual is not used here
    public static void showDialog(Activity activity, OnRateListener listener, boolean dark, boolean manual, boolean allowGift, boolean fromMain) {
        // A null or finishing activity gets no dialog. allowGift becomes the constructor's
        // isAppRate.
        if (activity != null && !activity.isFinishing()) {
            RateDialog rateDialog = new RateDialog(activity, listener, dark, allowGift, fromMain);

            // Stored before show() so that dismissCurrent and dismissFor can reach the dialog.
            sCurrentDialog = rateDialog;
            sCurrentDialog.show();
        }
    }

    /**
     * The slot is cleared in finally, so it empties even when dismiss() throws.
     */
    public static void dismissCurrent() {
        try {
            if (sCurrentDialog != null) {
                sCurrentDialog.dismiss();
            }
        } catch (Exception e) {
            DebugConfig.logError(TAG, e);
        } finally {
            sCurrentDialog = null;
        }
    }

    /**
     * Acts only when the tracked dialog was built for this activity. Unlike dismissCurrent, the
     * slot stays set if dismiss() throws.
     */
    public static void dismissFor(Activity activity) {
        try {
            if (sCurrentDialog != null && sCurrentDialog.activity == activity) {
                sCurrentDialog.dismiss();
                sCurrentDialog = null;
            }
        } catch (Exception e) {
            DebugConfig.logError(TAG, e);
        }
    }

    /**
     * A gift is requested only when isAppRate is true and GiftManager reports gifts enabled. If
     * selectGift returns null, updateLayout inflates no gift view.
     */
    public RateDialog(Activity activity, OnRateListener listener, boolean dark, boolean isAppRate, boolean isTap) {
        super(activity, RateIds.dialog);
        this.listener = listener;
        this.activity = activity;
        this.darkTheme = dark;
        this.hasGift = isAppRate && GiftManager.getInstance().isGiftEnabled();
        this.fromMain = isTap;
        this.giftEntity = hasGift ?
                GiftManager.getInstance().selectGift(
                        new GiftRequest(true)
                ) : null;
        // Read before updateLayout so that the first layout matches the current orientation.
        this.landscape = DisplayUtils.isLandscape(activity.getResources().getConfiguration());
        this.updateLayout(dark);
        this.setOnDismissListener(this);
        this.setOnShowListener(this);
    }

    /**
     * Styles the whole tree breadth-first: groups are queued and taken from the front. The root is
     * styled too, and any view whose id is 0 is skipped.
     */
    private void applyThemeToTree(ViewGroup rootView, boolean dark) {
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(rootView);
        while (!queue.isEmpty()) {
            ViewGroup viewGroup = queue.remove(0);
            if (viewGroup.getId() != 0) {
                styleView(viewGroup, viewGroup.getId(), dark);
            }

            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                final View view = viewGroup.getChildAt(i);
                if (view.getId() != 0) {
                    styleView(view, view.getId(), dark);
                }
                if (view instanceof ViewGroup) {
                    queue.add((ViewGroup) view);
                }
            }
        }
    }

    /**
     * Views whose id matches none of the branches keep their look.
     */
    private void styleView(View view, int viewId, boolean dark) {
        int color;
        if (viewId == RateIds.rateHeader) {
            GradientDrawable g = new GradientDrawable();
            // The 0x1A alpha is 26/255, roughly a 10% tint, white on dark and black on light.
            g.setColor(dark ? 0x1AFFFFFF : 0x1A000000);
            int radius = DensityUtils.dp2px(view.getContext(), 10);
            if (landscape) {
                // GradientDrawable radii come in pairs: top-left, top-right, bottom-right,
                // bottom-left. Landscape rounds only the top-left corner, portrait only the
                // top-right, each at 10 dp.
                g.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, 0, 0});
            } else {
                g.setCornerRadii(new float[]{0, 0, radius, radius, 0, 0, 0, 0});
            }
            // Header text is opaque white on light and 0x66 (40%) white on dark.
            this.setTextView(view, g, dark ? 0x66FFFFFF : 0xFFFFFFFF);
        } else {
            if (viewId == RateIds.giftName) {
                color = ColorUtils.getColor(view.getContext(), !dark ? RateIds.textPrimaryLight : RateIds.textPrimaryDark);
                ((TextView) view).setTextColor(color);
            } else if (viewId == RateIds.giftDescription) {
                color = ColorUtils.getColor(view.getContext(), !dark ? RateIds.textSecondaryLight : RateIds.textSecondaryDark);
                ((TextView) view).setTextColor(color);
            } else if (viewId == RateIds.rateCircle) {
                // A 40 dp circle. Passing a null color leaves its text color untouched.
                final int diameter = DensityUtils.dp2px(view.getContext(), 40);
                color = ColorUtils.getColor(view.getContext(), dark ? RateIds.circleDark : RateIds.circleLight);
                this.setTextView(view, DrawableUtils.createRoundedDrawable(color, 0x26FFFFFF, diameter), null);
            } else if (viewId == RateIds.rateSubtitle) {
                color = ColorUtils.getColor(view.getContext(), dark ? RateIds.textPrimaryDark : RateIds.textPrimaryLight);
                ((TextView) view).setTextColor(color);
            } else if (viewId == RateIds.rateMessage) {
                color = ColorUtils.getColor(view.getContext(), !dark ? RateIds.textSecondaryLight : RateIds.textSecondaryDark);
                ((TextView) view).setTextColor(color);
            } else if (viewId == RateIds.rateSubmit || viewId == RateIds.rateCancel) {
                // Submit and cancel share an 8 dp rounded background. Their text gets two colors
                // per theme from ColorUtils.createEnabledColor.
                ViewBackgroundUtils.setBackground(view, DrawableUtils.createRoundedDrawable(dark ? 0x1AFFFFFF : 0xFFEEEEEE, dark ? 0x1AFFFFFF : 0x1A000000, DensityUtils.dp2px(this.activity, 8)));
                ((TextView) view).setTextColor(dark ? ColorUtils.createEnabledColor(0xFFFFFFFF, 0x80FFFFFF) : ColorUtils.createEnabledColor(0xFF4D4D4D, 0x604D4D4D));
            }
        }
    }

    /**
     * Casts to TextView only when a color is given, so a null color works on any view.
     */
    private void setTextView(View view, Drawable b, Integer c) {
        ViewBackgroundUtils.setBackground(view, b);
        if (c != null) {
            ((TextView) view).setTextColor(c);
        }
    }

    /**
     * Built lazily once and reused on every star pick. It scales 0→1 about the center over 300 ms.
     */
    private Animation getScaleAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // The interpolator is split at 0.5. With the usual lerp, input 0 gives 1, 0.25
                    // gives 0.75, 0.5 gives 0.5 and 1 gives 1 again.
                    if (input < 0.5f) {
                        return MathUtils.lerp(1, 0.5f, MathUtils.inverseLerp(0, 0.5f, input));
                    }
                    return MathUtils.lerp(0.5f, 1, MathUtils.inverseLerp(0.5f, 1f, input));
                }
            });
            scaleAnimation.setDuration(300);
        }
        return scaleAnimation;
    }

    /**
     * The entity is stored as a tag keyed by RateIds.giftIcon, which onClick's last branch reads
     * to open the gift.
     */
    private void bindGift(GiftEntity giftEntity, View giftView) {
        final ImageView giftImage = giftView.findViewById(RateIds.giftIcon);
        final TextView giftName = giftView.findViewById(RateIds.giftName);
        final TextView giftDesc = giftView.findViewById(RateIds.giftDescription);
        ImageLoader.load(giftImage, giftEntity.getIconUrl());
        giftName.setText(giftEntity.getTitle());
        giftDesc.setText(giftEntity.getDescription());
        giftView.setTag(RateIds.giftIcon, giftEntity);
        giftView.setOnClickListener(this);
    }

    private void notifyListener(boolean rate, boolean isSystem) {
        if (listener != null) {
            listener.onRateResult(rate, isSystem);
        }
    }

    /**
     * The listener is posted on AppHandler 50 ms later instead of being called inline, so it runs
     * after dismissSelf and the current click handling have returned.
     */
    private void postNotify(final boolean rate, final boolean isSystem) {
        AppHandler.getInstance().postDelayed(() ->  notifyListener(rate, isSystem), 50L);
    }

    /**
     * Replaces the whole content view, so a rerun on rotation builds a fresh StarGroup. Any
     * earlier star pick is lost, and submit is disabled again until a new pick.
     */
    private void updateLayout(boolean dark) {
        setContentView(landscape ? RateIds.rateLandscape : RateIds.ratePortrait);
        rateImage = findViewById(RateIds.rateImage);
        rateStars = new StarGroup(findViewById(RateIds.rateStars));
        rateStars.setListener(this);
        rateButton = findViewById(RateIds.rateSubmit);
        rateButton.setEnabled(false);
        final TextView noButton = findViewById(RateIds.rateCancel);
        rateButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        final ConfigurationLinearLayout root = findViewById(RateIds.rateRoot);
        root.setOnConfigurationChangeListener(this);
        // Usually a no-op because landscape was just set from the same configuration. If they
        // differ, the nested updateLayout runs once, since landscape is updated first.
        onConfigurationChanged(activity.getResources().getConfiguration());
        if (giftEntity != null) {
            final ViewStub giftStub = findViewById(RateIds.giftStub);
            // An inflated ViewStub has no parent, so this guard prevents inflating it a second
            // time.
            if (giftStub != null && giftStub.getParent() != null) {
                final View inflate = giftStub.inflate();
                if (inflate != null) {
                    this.bindGift(giftEntity, inflate);
                }
            }
        }
        // Runs last so that the gift views inflated above are colored too.
        this.applyThemeToTree(root, dark);
    }

    @Override
    public void onStarSelected(int index) {
        if (DebugConfig.enabled) {
            Log.i(TAG, "onRate index:" + index);
        }
        // A negative index falls back to the last image, and the modulo keeps any index inside
        // 0..4.
        final int resImage = index >= 0 ? starImages[index % starImages.length] : starImages[starImages.length - 1];
        rateImage.setImageResource(resImage);

        rateImage.startAnimation(getScaleAnimation());
        rateButton.setEnabled(true);

        Context context = getContext();
        // Index 3 or 4 (four or five stars) closes the dialog at once with (true, false). Lower
        // picks only enable submit.
        if (index >= 3) {
            AdSettings.setAdvRateEnabled(true);
            AnalyticsManager.onRateHigh();
            AnalyticsManager.setRateNeeded(false);

            InterstitialAds.getInstance().onRated(context);
            dismissSelf();
            postNotify(true, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called by the root layout's listener and once from updateLayout. The layout is rebuilt
        // only when the orientation flips.
        boolean lands = DisplayUtils.isLandscape(newConfig);
        if (DebugConfig.enabled)
            Log.e(TAG, "onViewConfigurationChanged landscape:" + lands);

        if (landscape != lands) {
            landscape = lands;
            updateLayout(darkTheme);
        }
    }

    /**
     * Clears the slot even if dismiss() throws, but only when the slot still holds this dialog.
     */
    private void dismissSelf() {
        try {
            dismiss();
        } catch (Exception e) {
            DebugConfig.logError(TAG, e);
        } finally {
            if (sCurrentDialog == this) {
                sCurrentDialog = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a non-rating result: (false, true).
        dismissSelf();
        postNotify(false, true);
    }

    @Override
    public void onClick(View v) {
        if (RateIds.rateCancel == v.getId()) {
            // Feedback side effects apply only if a star was picked. With no pick, cancel just
            // closes and reports (false, true).
            if (rateStars.getSelectedIndex() >= 0) {
                ToastUtils.showToast(getContext(), RateIds.feedback);
                AdSettings.setAdvRateEnabled(false);
                AnalyticsManager.onRateFeedback();
                AnalyticsManager.setRateNeeded(!fromMain);
            }
            dismissSelf();
            postNotify(false, true);
        } else if (RateIds.rateSubmit == v.getId()) {
            // Submit is enabled only after a star pick. Picks of 3 or higher close the dialog
            // themselves, so submit reports (true, false) for lower picks.
            ToastUtils.showToast(getContext(), RateIds.feedback);
            AdSettings.setAdvRateEnabled(false);
            AnalyticsManager.onRateFeedback();
            AnalyticsManager.setRateNeeded(!fromMain);

            dismissSelf();
            postNotify(true, false);
        } else { // 应用推荐
            // The remaining clickable view is the gift view that bindGift wired up.
            final Object tag = v.getTag(RateIds.giftIcon);
            if (tag instanceof GiftEntity) {
                GiftEntity giftEntity = (GiftEntity) tag;
                GiftManager.getInstance().openGift(giftEntity);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including those from dismissSelf and dismissCurrent.
        AnalyticsManager.onRateDismiss();
        if (sCurrentDialog == this) {
            sCurrentDialog = null;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AnalyticsManager.onRateShow();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && activity != null) {
            // Rechecks orientation from the activity when focus returns, which also catches
            // rotations the root layout's listener did not report.
            boolean lands = DisplayUtils.isLandscape(activity);
            if (DebugConfig.enabled)
                Log.e(TAG, "onWindowFocusChanged landscape:" + lands);
            if (landscape != lands) {
                landscape = lands;
                updateLayout(darkTheme);
            }
        }
    }

    @Override
    public void show() {
        // The window is styled only after super.show(), and getWindow() is null-checked first.
        super.show();
        if (this.getWindow() != null) {
            this.applyWindowStyle(this.getWindow());
        }
    }

    /**
     * Pins the dialog to the bottom at full width (-1) and wrap-content height (-2), dims what is
     * behind to 0.6, and turns off window animations. The transparent background is then replaced
     * by the themed resource.
     */
    private void applyWindowStyle(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = -1;
        layoutParams.height = -2;
        layoutParams.horizontalMargin = 0;
        layoutParams.dimAmount = 0.6f;
        layoutParams.windowAnimations = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(darkTheme ? RateIds.rateBackgroundDark : RateIds.rateBackgroundLight);
    }

    /**
     * The results sent are: high star or submit gives (true, false); cancel or back gives (false,
     * true).
     */
    public interface OnRateListener {
        void onRateResult(boolean resultRate, boolean resultManually);
    }
}

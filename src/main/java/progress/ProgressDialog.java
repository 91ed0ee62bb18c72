/*
 * Builds and shows a progress dialog: a vertical panel holding a spinning ring drawable with an
 * optional message beneath it. show2 reuses a dialog already kept under the params key or creates
 * a new one. The createContentView override reads the Params to build the panel. Params carries
 * the layout, color and animation settings, and createDefault fills them in pixels, so the view
 * code applies them without further conversion.
 */
package progress;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.progress.CommenProgressView;

import app.dialog3.DialogController;

import util.DensityUtils;
import utils.DrawableUtils;

public class ProgressDialog extends DialogController {

    public static void show2(Activity activity, Params params) {
        // Nothing is shown for an activity that is finishing, so no window is attached to an
        // activity on its way out.
        if (activity.isFinishing()) {
            return;
        }
        // Looks up a dialog kept under the key the params give for this activity, so repeated
        // calls whose params yield the same key reuse one instance instead of stacking new ones.
        DialogController dialog = dialogs
                .get(params.getKey(activity));
        if (dialog == null) {
            dialog = new ProgressDialog(activity, params);
        }
        dialog.show();
    }

    /**
     * A params which user can change the parameter of construction the Dialog.
     */
    public static class Params extends DialogController.ControllerParams {

        /**
         * The size of Progress, default is 48dp.
         */
        public int progressSize;

        /**
         * The message of progress.
         */
        public String message;

        /**
         * The size of message's textView, default is 16sp.
         */
        public float messageTextSize;

        /**
         * The distance between the message and progress, default is 16dp.
         */
        public int messageMargin;

        /**
         * {@link CommenProgressView#setAnimationDuration(int)}
         */
        public int animationDuration;

        /**
         * {@link CommenProgressView#setAnimationRepeatMode(int)}
         */
        public int repeatMode;

        /**
         * {@link SweepRingDrawable#setAngle(int)}
         */
        public int ringColor;

        /**
         * Whether the dialog is touch modal; if false, touches outside it pass through.
         */
        public boolean modal;

        /**
         * {@link CommenProgressView#setAnimationInterpolator(Interpolator)}
         */
        public Interpolator interpolator;

        /**
         * {@link CommenProgressView#setProgressDrawable(Drawable)}
         */
        public Drawable progressDrawable;

        /**
         * The color of progress's message.
         */
        public int messageColor;

        /**
         * Create the a Default param.
         */
        public static Params createDefault(Context context) {
            Params param = new Params();
            // Converted with the context's density; bigPadding is 16dp and littlePadding 24dp, so
            // the left and right padding become 16dp and the top padding 24dp.
            final int bigPadding = DensityUtils.dp2px(context, 16),
                    littlePadding = DensityUtils.dp2px(context, 24),
                    width = DensityUtils.dp2px(context, 168);
            // dp2px rounds to the nearest pixel, e.g. 48dp on a density 2.0 screen becomes 96 px.
            param.progressSize = DensityUtils.dp2px(context, 48);
            param.width = width;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Rounded rectangle with an 8dp corner radius, filled with black at alpha 0x40.
            param.background = DrawableUtils.createRoundRect(DensityUtils
                    .dpToPx(context, 8), 0x40000000);
            param.modal = true;
            // Stored in pixels, not sp, which is why createContentView applies it with
            // COMPLEX_UNIT_PX.
            param.messageTextSize = DensityUtils.sp2px(context, 16);
            param.dimAmount = 0.35f;
            param.paddingLeft = param.paddingRight = bigPadding;
            param.paddingTop = littlePadding;
            param.paddingBottom = DensityUtils.dp2px(context, 16);
            param.messageMargin = DensityUtils.dp2px(context, 16);
            // ARGB white at alpha 0xcc.
            param.messageColor = 0xccffffff;
            param.animationDuration = 800;
            param.interpolator = new LinearInterpolator();
            param.repeatMode = ValueAnimator.RESTART;
            // -1 is the ARGB int 0xffffffff, opaque white, later handed to
            // SweepRingDrawable.setAngle as the ring color.
            param.ringColor = -1;
            param.cancelable = false;
            param.canceledOnTouchOutside = false;
            return param;
        }

        @Override
        public int hashCode() {
            // Mixes the base hash with message, messageMargin, progressSize and messageTextSize
            // only, so params that differ just in colors, animation settings or drawable hash
            // alike; floatToIntBits hashes the text size by its exact bit pattern.
            int result = super.hashCode();
            result = 31 * result + (message == null ? 0 : message.hashCode());
            result = 31 * result + messageMargin;
            result = 31 * result + progressSize;
            return 31 * result + Float.floatToIntBits(messageTextSize);
        }
    }

    /**
     * Assigned in createContentView from the params given to the constructor; the constructor only
     * forwards them to the base.
     */
    private Params params;

    public ProgressDialog(Context context, Params params) {
        super(context, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected View createContentView(Context context, DialogController.ControllerParams cp) {
        // The cast needs a Params instance; any other ControllerParams subtype throws
        // ClassCastException here.
        params = (Params) cp;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window pass to windows behind it;
        // modal dialogs keep the default and take those touches.
        if (!params.modal) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        // Container layout.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // With the defaults this is 16dp on the sides, 24dp on top and 16dp at the bottom.
        linearLayout.setPadding(this.params.paddingLeft, this.params.paddingTop, this.params.paddingRight,
                this.params.paddingBottom);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Create the progress view, and setting the parameters.
        CommenProgressView progressBar = new CommenProgressView(context);
        progressBar.setAnimationDuration(params.animationDuration);
        progressBar.setAnimationInterpolator(params.interpolator);
        progressBar.setAnimationRepeatMode(params.repeatMode);
        // With no drawable supplied, a ring with a 4dp stroke in ringColor is built and stored
        // back into params, so a later dialog created from the same params object reuses this
        // drawable.
        if (params.progressDrawable == null) {
            SweepRingDrawable drawable = new SweepRingDrawable(DensityUtils.dp2px(
                    context, 4)
            );
            drawable.setAngle(params.ringColor);
            params.progressDrawable = drawable;
        }
        progressBar.setProgressDrawable(params.progressDrawable);
        // The progress view is a square, progressSize pixels on each side.
        linearLayout.addView(progressBar, new LinearLayout.LayoutParams(params.progressSize,
                params.progressSize));

        // Optional message below the progress.
        if (params.message != null) {
            TextView textView = new TextView(context);
            // The size is already in pixels, so the PX unit keeps it from being scaled a second
            // time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
            textView.setText(params.message);
            textView.setTextColor(params.messageColor);
            // Gravity centers the text in its view, and text alignment centers each line of a
            // multi-line message.
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // messageMargin is the gap between the ring and the message.
            linearLayoutParams.topMargin = params.messageMargin;
            linearLayout.addView(textView, linearLayoutParams);
        }
        return linearLayout;
    }
}

/*
 * Wraps a row of star views: children holding a view tagged "rate" become stars numbered 0 upward,
 * and each gets a pulse staggered 100 ms after the previous one. When star 4 finishes its pulse,
 * the big star starts an endless shrink-and-grow loop. A click lights every star up to the clicked
 * one, stops their animations, tells the listener, and then records the index.
 */
package app.rate;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.List;

import base.RateIds;
import utils.AnimationEndListener;
import utils.DrawableUtils;
import util.ViewBackgroundUtils;

public class StarGroup implements View.OnClickListener {
    private final List<View> rateViews;
    private View bigStarView;
    private StarGroup.OnStarSelectedListener listener;
    /**
     * Stays -1 until the first click.
     */
    private int selectedIndex;

    public StarGroup(ViewGroup viewGroup) {
        this.selectedIndex = -1;
        this.rateViews = new ArrayList<>(5);
        this.bigStarView = viewGroup.findViewById(RateIds.rateBigStar);

        // The delay grows only for children that contain a star, so five stars pulse at 0, 100,
        // 200, 300 and 400 ms.
        for (int index = 0, count = viewGroup.getChildCount(), delay = 0; index < count; index++) {
            View rateView = viewGroup.getChildAt(index).findViewWithTag("rate");
            if (rateView != null) {
                ViewBackgroundUtils.setBackground(rateView, DrawableUtils.createRoundedDrawable(0, 0x1A000000, 0));
                // the star's id is its index in the group
                rateView.setId(this.rateViews.size());
                rateView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                rateView.setSelected(false);
                rateView.setOnClickListener(this);
                this.rateViews.add(rateView);

                final View animatingView = rateView;
                animateStar(animatingView, 500, delay);

                // The fifth star (id 4) also sends the big star through one pulse at the same
                // delay.
                if (animatingView.getId() == 4) {
                    animateStar(this.bigStarView, 500, delay);
                }
                delay += 100;
            }
        }
    }

    /**
     * Loops forever, reversing between full size and 0.8 about the center, 300 ms each way.
     */
    private Animation createRepeatAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setRepeatCount(-1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(300L);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        return scaleAnimation;
    }

    /**
     * Each star is shown selected only while its pulse runs. The end callback starts the big
     * star's loop only for the view with id 4.
     */
    private void animateStar(View starView, int duration, int pulseDelay) {
        starView.postDelayed(new Runnable() {
            public void run() {
                ScaleAnimation pulseAnimation = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                pulseAnimation.setInterpolator(new PulseInterpolator());
                pulseAnimation.setDuration((long) duration);
                pulseAnimation.setAnimationListener(new AnimationEndListener() {
                    public void onAnimationStart(Animation animation) {
                        starView.setSelected(true);
                    }

                    public void onAnimationEnd(Animation animation) {

                        starView.setSelected(false);
                        if (starView.getId() == 4) {
                            bigStarView.startAnimation(createRepeatAnimation());
                        }
                    }
                });
                starView.startAnimation(pulseAnimation);
            }
        }, (long) pulseDelay);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setListener(OnStarSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Clicking id 2, for example, selects stars 0, 1 and 2 and deselects the rest. The listener
     * runs before selectedIndex is updated, so getSelectedIndex inside the callback still returns
     * the previous pick.
     */
    public void onClick(View view) {
        int starId = view.getId();
        for (int i = 0; i < this.rateViews.size(); i++) {
            ((View) this.rateViews.get(i)).clearAnimation();
            ((View) this.rateViews.get(i)).setSelected(i <= starId);
        }

        if (listener != null) {
            listener.onStarSelected(starId);
        }

        this.selectedIndex = starId;
    }

    public interface OnStarSelectedListener {
        void onStarSelected(int index);
    }
}

package utils;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} for callers that care about the end of an animation:
 * start and repeat do nothing unless overridden.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

package app.anim;

import android.view.animation.Interpolator;

/**
 * Ease in and out along half a cosine wave: slow at both ends, fastest in the middle. For
 * example, 0.25 gives about 0.15 and 0.5 gives 0.5.
 */
public class EaseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1.0 - Math.cos(input * Math.PI)) / 2.0f;
    }
}

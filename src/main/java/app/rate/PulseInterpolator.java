package app.rate;

import android.view.animation.Interpolator;

/**
 * Goes out and comes back within one run, so an animation ends where it started: 0 at both ends
 * and 1 in the middle (half a sine wave). A 1.0 to 1.5 scale thus swells to 1.5 and settles back.
 */
public class PulseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(input * Math.PI);
    }
}

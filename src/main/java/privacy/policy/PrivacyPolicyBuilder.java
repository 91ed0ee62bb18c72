/*
 * Holds the options for the consent bar, and each setter returns the builder so calls can be
 * chained. The defaults are a blue accent color, non-dark styling, no container and no callback. A
 * null container makes the bottom view attach to the activity's content view, and a null callback
 * makes the buttons only remove the bar.
 */
package privacy.policy;

import android.graphics.Color;
import android.view.ViewGroup;

public class PrivacyPolicyBuilder {
    private ViewGroup container;
    private PrivacyPolicyCallback callback;
    private int color = Color.BLUE;
    private boolean dark = false;

    public ViewGroup getContainer() {
        return container;
    }

    public PrivacyPolicyCallback getCallback() {
        return callback;
    }

    public int getColor() {
        return color;
    }

    public boolean isDark() {
        return dark;
    }

    public PrivacyPolicyBuilder setDark(boolean dark) {
        this.dark = dark;
        return this;
    }

    public PrivacyPolicyBuilder setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public PrivacyPolicyBuilder setCallback(PrivacyPolicyCallback callback) {
        this.callback = callback;
        return this;
    }

    public PrivacyPolicyBuilder setColor(int color) {
        this.color = color;
        return this;
    }
}

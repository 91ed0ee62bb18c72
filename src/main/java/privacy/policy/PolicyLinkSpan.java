/*
 * Clickable text span drawn in a fixed color; a click goes to an optional listener, and with none
 * set a tap does nothing.
 */
package privacy.policy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PolicyLinkSpan extends ClickableSpan {
    private final int linkColor;

    private View.OnClickListener listener;

    public PolicyLinkSpan(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) listener.onClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The color is set after super so that it overrides the default link color while keeping
        // the rest of the base styling.
        ds.setColor(linkColor);
    }
}

/*
 * Builds and manages the consent bar: an agree button, a disagree button and a policy sentence
 * with a clickable link. The constructor inflates the layout and styles every part from the
 * builder's color and dark flag. show attaches the bar to the builder's container, or to the
 * activity's content view, and tags that container with this object. Tapping either button removes
 * the bar and clears the tag. Agree stores consent and then calls onAgree; disagree calls
 * onRefuse. The link opens PrivacyPolicyActivity with the callback's info.
 */
package privacy.policy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.privacy.PrivacyPolicyActivity;

import util.DensityUtils;
import util.DebugConfig;
import utils.DrawableUtils;
import util.ViewBackgroundUtils;

public class PrivacyPolicyBottomView implements View.OnClickListener {
    private final View view;

    private final TextView policyText;
    private final TextView agreeButton;

    private final TextView disagreeButton;
    private Activity activity;

    private final PrivacyPolicyBuilder config;

    public PrivacyPolicyBottomView(Activity activity, PrivacyPolicyBuilder config) {
        this.activity = activity;
        this.config = config;
        view = activity.getLayoutInflater().inflate(LayoutIds.layoutBottomView, null);
        // 100dp converted to pixels and passed to createRoundedDrawable for both buttons.
        int minHeight = DensityUtils.dp2px(this.activity, 100f);

        agreeButton = view.findViewById(ViewIds.agreeButton);
        agreeButton.setOnClickListener(this);
        int color = config.getColor();
        ViewBackgroundUtils.setBackground(agreeButton, DrawableUtils.createRoundedDrawable(color,
                0x26FFFFFF, minHeight));

        disagreeButton = view.findViewById(ViewIds.disagreeButton);
        // The text colors of the disagree button and the policy text depend only on the builder's
        // dark flag.
        disagreeButton.setTextColor(config.isDark() ? 0x80000000 : 0xB3FFFFFF);
        ViewBackgroundUtils.setBackground(disagreeButton,
                DrawableUtils.createRoundedDrawable(Color.TRANSPARENT, config.isDark() ? 0x1A000000 : 0x26FFFFFF, minHeight));
        disagreeButton.setOnClickListener(this);

        policyText = view.findViewById(ViewIds.policyText);
        policyText.setTextColor(config.isDark() ? 0x80000000 : 0xB3FFFFFF);
        policyText.setText(makeTipText());
        policyText.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // stops the tapped link from being shaded.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void removeFromParent() {
        if (view != null && view.getParent() != null) {
            ViewGroup group = (ViewGroup) view.getParent();
            group.removeView(view);
            // Clearing the tag undoes the tag that show set on the container.
            group.setTag(ViewIds.bottomViewTag, null);
        }
    }

    private void showPolicyDetail(View v) {
        if (DebugConfig.DEBUG) Log.e("PrivacyPolicyBottomView", "makeTipText :");
        // Without a callback the link does nothing; if the callback returns null info, it is
        // replaced by one that holds only an English URL.
        if (config.getCallback() != null) {
            PrivacyPolicyInfo info = config.getCallback().getInfo();
            if (info == null)
                info = new PrivacyPolicyInfo().setUrlEn("https://privacy.example/AppPrivacy.txt");
            PrivacyPolicyActivity.open(activity, info);
        }
    }

    private CharSequence makeTipText() {
        String linkText = activity.getString(StringIds.stringPolicyLink);
        String pre = activity.getString(StringIds.stringPolicyFormat, linkText);
        SpannableString span = new SpannableString(pre);
        PolicyLinkSpan clickable = new PolicyLinkSpan(config.getColor());
        clickable.setOnClickListener(this::showPolicyDetail);
        // The link text must occur in the formatted sentence, or start is -1 and setSpan throws.
        // For example, the sentence "Read our Privacy Policy" with the link "Privacy Policy" gives
        // start 9 and end 23.
        int start = pre.lastIndexOf(linkText);
        span.setSpan(clickable, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public void show() {
        // A view that already has a parent is not added again, so repeated calls show a single
        // bar.
        if (view.getParent() == null) {
            ViewGroup container = config.getContainer();
            if (container == null) {
                container = activity.findViewById(android.R.id.content);
            }
            container.addView(view);
            container.setTag(ViewIds.bottomViewTag, this);
        }
    }

    @Override
    public void onClick(View v) {
        // The bar is removed before either callback runs, whichever button was tapped.
        removeFromParent();
        if (v.getId() == ViewIds.agreeButton) {
            // Consent is saved before onAgree, so a host that checks isAgreed there already sees
            // true.
            PrivacyPolicyHelper.setAgreed(activity, true);
            if (config.getCallback() != null) config.getCallback().onAgree();
        } else if (v.getId() == ViewIds.disagreeButton) {
            if (config.getCallback() != null) config.getCallback().onRefuse();
        }
    }
}

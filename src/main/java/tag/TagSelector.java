package tag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import core.FeedbackManager;

/**
 * The feedback tags: each tag of the tag row is a text; tapping it moves it to the row of chosen
 * tags (and back), and the feedback carries the chosen tags' texts.
 */
public class TagSelector implements View.OnClickListener {
    private final FeedbackManager manager;
    private final ViewGroup tags;
    private final ViewGroup selected;

    public TagSelector(FeedbackManager manager, FlexboxLayout tags, View selected) {
        this.manager = manager;
        this.tags = tags;
        this.selected = (ViewGroup) selected;
    }

    /**
     * Listens to the tags, and puts the tags chosen before (the screen was built again) in the
     * chosen row.
     */
    public void init() {
        for (int i = tags.getChildCount() - 1; i >= 0; i--) {
            View child = tags.getChildAt(i);
            child.setOnClickListener(this);
            if (child instanceof TextView && manager.getTags().contains(((TextView) child).getText().toString())) {
                move(child, tags, selected);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String tag = ((TextView) v).getText().toString();
        if (v.getParent() == tags) {
            manager.getTags().add(tag);
            move(v, tags, selected);
        } else {
            manager.getTags().remove(tag);
            move(v, selected, tags);
        }
    }

    private void move(View v, ViewGroup from, ViewGroup to) {
        from.removeView(v);
        to.addView(v);
        v.setSelected(to == selected);
    }
}

/*
 * Section header for a download list. A type fixed at construction picks the title in bindTitle: 0
 * gives the downloading title and 1 the downloaded title. setItemVisible hides the header without
 * removing it from the adapter, by zeroing its size.
 */
package holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fast.explorer.web.browser.R;
import theme.ThemeManager;

public class SectionHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    private final int type;

    public SectionHolder(View itemView, int type) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.title);
        this.type = type;
        ThemeManager.getInstance().applyTheme(itemView);
    }

    public void bindTitle() {
        switch (type) {
            case 0:
                titleView.setText(R.string.downloading);
                break;
            case 1:
                titleView.setText(R.string.downloaded2);
                break;
            // Any other type leaves the title as inflated or as previously set.
            default:
                break;
        }
    }

    public void setItemVisible(boolean visible) {
        // The cast requires RecyclerView layout params. Hiding zeroes the size as well as the
        // visibility, so the header takes no space, and showing restores wrap-content height and
        // full width.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
            itemView.setLayoutParams(layoutParams);
        } else {
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
            itemView.setLayoutParams(layoutParams);
        }
    }
}

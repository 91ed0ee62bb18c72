package holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fast.explorer.web.browser.R;
import listener.ItemClickListener;
import theme.ThemeManager;

/**
 * Row or card for one open tab: its page icon and title, shown selected for the current tab.
 * Clicks on the row and on its remove button go to the listener, which tells them apart by the
 * view.
 */
public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ItemClickListener listener;
    private final ImageView icon;
    private final TextView titleView;

    public TabViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        icon = itemView.findViewById(R.id.item_icon);
        titleView = itemView.findViewById(R.id.item_title);
        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.item_remove).setOnClickListener(this);
    }

    /**
     * A tab without a title yet shows its address.
     */
    public void bind(WebView tab, boolean current) {
        ThemeManager.getInstance().applyTheme(itemView);
        itemView.setSelected(current);
        String title = tab.getTitle();
        titleView.setText(TextUtils.isEmpty(title) ? tab.getUrl() : title);
        Bitmap favicon = tab.getFavicon();
        if (favicon != null) {
            icon.setImageBitmap(favicon);
        } else {
            icon.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }
}

/*
 * Binds a caller-owned list of SettingItem rows to a RecyclerView, each row a title and an
 * optional value, themed through ThemeManager. A full bind sets the title, the value and the
 * theme; a bind with a payload redoes only one of the two. A tap runs the item's action if it has
 * one. The list is held by reference, so the caller changes it and then notifies.
 */
package adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import fast.explorer.web.browser.R;
import model.SettingItem;
import theme.ThemeManager;

/**
 * The rows of a list-style settings screen. A "RefreshValue" payload rebinds only the values,
 * "RefreshUI" only the theme colours.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Holder> {
    private final Activity activity;
    private final List<SettingItem> items;

    public SettingAdapter(Activity activity, List<SettingItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.item_setting_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        // RefreshValue is checked first, so a payload list holding both strings rebinds only the
        // value, and neither path rebinds the title. An empty payload list falls through to the
        // super call, which runs the full two-argument bind.
        if (payloads.contains("RefreshValue")) {
            holder.bindValue(items.get(position));
        } else if (payloads.contains("RefreshUI")) {
            holder.bindTheme(items.get(position));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SettingItem item = items.get(position);
        holder.title.setText(item.title);
        holder.bindValue(item);
        holder.bindTheme(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView value;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.setting_row_title);
            value = itemView.findViewById(R.id.setting_row_value);
            itemView.setOnClickListener(this);
        }

        void bindValue(SettingItem item) {
            value.setText(item.value);
            // An empty or null value hides the view rather than leaving a blank gap in the row.
            value.setVisibility(TextUtils.isEmpty(item.value) ? View.GONE : View.VISIBLE);
        }

        void bindTheme(SettingItem item) {
            ThemeManager.getInstance().applyTheme(itemView);
            title.setTextColor(ThemeManager.getInstance().getTextColor());
            // The mask keeps the accent's RGB and cuts its alpha byte to at most 0x33, so
            // 0xFF2196F3 becomes 0x332196F3, a faint tint. Rows that are not highlighted get 0,
            // fully transparent, so a reused row loses an earlier tint.
            itemView.setBackgroundColor(item.highlighted ? ThemeManager.getInstance().getAccentColor() & 0x33FFFFFF : 0);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SettingItem item = items.get(position);
            if (item.action != null) {
                item.action.run();
            }
        }
    }
}

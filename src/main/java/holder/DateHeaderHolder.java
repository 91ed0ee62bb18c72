/*
 * Header row in a history list that shows a date label: bind re-applies the theme so reused rows
 * follow the current theme, then sets the label from the item's title.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import fast.explorer.web.browser.R;
import theme.ThemeManager;

public class DateHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView dateView;

    public DateHeaderHolder(View itemView) {
        super(itemView);
        this.dateView = itemView.findViewById(R.id.date);
    }

    public void bind(UserHistoryItem item) {
        ThemeManager.getInstance().applyTheme(itemView);
        dateView.setText(item.getTitle());
    }
}

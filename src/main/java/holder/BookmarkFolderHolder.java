/*
 * Row holder for one bookmark folder in a folder list. bind indents the row by folder depth with a
 * leading Space, sets the title, and shows a blue-tinted check icon on the folder whose id equals
 * the top of TabHistoryFragment.pageHistory; every other folder gets the plain folder icon. Clicks
 * and long presses on the parent layout are forwarded to the ItemClickListener with the adapter
 * position.
 */
package holder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.BrowserHelper;
import app.tabs.TabHistoryFragment;
import com.android.webviewlib.entity.BookmarkItem;

import fast.explorer.web.browser.R;
import listener.ItemClickListener;

import java.util.Objects;

public class BookmarkFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener{
    private final ItemClickListener listener;
    public final LinearLayout parentLayout;

    private final Activity context;
    public BookmarkItem bookmark;
    public final TextView folderTitle;
    public final AppCompatImageView folderIcon;

    public BookmarkFolderHolder(Activity context, View itemView, ItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        this.parentLayout = itemView.findViewById(R.id.parent_layout);
        this.parentLayout.setOnClickListener(this);
        this.parentLayout.setOnLongClickListener(this);
        this.folderTitle = itemView.findViewById(R.id.item_folder_title);
        this.folderIcon = itemView.findViewById(R.id.item_folder_icon);
    }

    public void bind(BookmarkItem bookmark) {
        this.bookmark = bookmark;

        // Depth is capped at 4, so the indent is 40 × (depth + 1) dp with a maximum of 200 dp. For
        // example, level 2 gives 120 dp, and level 7 is capped to the same 200 dp as level 4.
        int deep = bookmark.getFolderLevel() > 4 ? 4 : bookmark.getFolderLevel();
        Space space = new Space(context);
        space.setMinimumWidth(BrowserHelper.dpToPx(context,40 * (deep + 1)));
        space.setMinimumHeight(BrowserHelper.dpToPx(context,40));
        // Inserted at index 0 so the spacer sits before the title and the icon; a reused row's
        // spacer is replaced.
        if (parentLayout.getChildAt(0) instanceof Space) parentLayout.removeViewAt(0);
        parentLayout.addView(space, 0);

        folderTitle.setText(bookmark.getTitle());

        // requireNonNull throws if peek returns null, so binding needs a current entry in
        // pageHistory.
        if (bookmark.getId() == Objects.requireNonNull(TabHistoryFragment.pageHistory.peek())){
            folderIcon.setImageResource(R.drawable.ic_check_circle_24);
            // The tint is set explicitly here and cleared in the other branch, because a reused
            // row may still carry it.
            folderIcon.setColorFilter(0xFF4888FF);
        } else {
            folderIcon.setImageResource(R.drawable.vector_list_folder);
            folderIcon.clearColorFilter();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener the click is ignored. getAdapterPosition can be
        // RecyclerView.NO_POSITION (-1) while the adapter is updating, and it is passed on
        // unchanged.
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            return listener.onItemLongClick(this, v, getAdapterPosition());
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            return listener.onItemTouch(this, v, getAdapterPosition(), event);
        }
        // With no listener, the touch is turned into performClick, and its result is returned as
        // the consumed flag.
        return v.performClick();
    }
}

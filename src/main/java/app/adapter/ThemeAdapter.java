/*
 * Shows wallpaper themes with optional header and footer rows around the wallpaper list. Adapter
 * positions map to wallpaper indexes by subtracting the header count, which toDataPosition
 * enforces. The view type comes from ViewHelper.getFixedValue; type 101 produces the add-theme
 * tile and every other type a wallpaper tile. Both holders report clicks to one
 * OnThemeClickListener with type 100 for a wallpaper and 101 for the add tile, passing the adapter
 * position, not the wallpaper index.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.DisplayMode;
import app.prefs.BrowserHelper;
import app.prefs.ViewHelper;
import theme.ThemeManager;
import app.util.ListUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prisario.browser.activity.base.WebBaseActivity;
import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final WebBaseActivity activity;
    private final List<String> wallpapers = new ArrayList<>();
    private OnThemeClickListener listener;
    /**
     * Header and footer counts only shift positions and the item count; none of the setters notify
     * the RecyclerView.
     */
    private int headerCount = 0, footerCount = 0;

    public ThemeAdapter(WebBaseActivity activity) {
        this.activity = activity;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public String getWallpaper(int position) {
        // Takes an adapter position: with one header, position 3 returns wallpaper 2.
        return wallpapers.get(toDataPosition(position));
    }

    public int toDataPosition(int position) {
        // A position inside the header has no wallpaper and throws here instead of producing a
        // negative index.
        if (position < headerCount) {
            throw new IllegalArgumentException("Position < HeaderCount; Position = " + position + "; HeaderCount = " + headerCount);
        }
        return position - headerCount;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    @Override
    public int getItemCount() {
        // e.g. one header, five wallpapers and one footer give seven rows.
        return headerCount + ListUtils.getSize(wallpapers) + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewHelper.getFixedValue(position, headerCount, footerCount);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Copies the new entries; null or empty clears all wallpapers, and nothing is notified.
     */
    public void setWallpapers(List<String> newWallpapers) {
        this.wallpapers.clear();
        if (ListUtils.getSize(newWallpapers) > 0) {
            this.wallpapers.addAll(newWallpapers);
        }
    }

    public void setListener(OnThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only wallpaper tiles take data; the add tile has nothing to bind.
        if (holder instanceof ThemeViewHolder) {
            ((ThemeViewHolder) holder).bind(wallpapers.get(toDataPosition(position)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 is the "add theme" item
        if (viewType == 101) {
            return new AddThemeViewHolder(listener, LayoutInflater.from(activity).inflate(R.layout.item_theme_add, parent, false));
        }
        return new ThemeViewHolder(activity, listener, LayoutInflater.from(activity).inflate(R.layout.item_theme, parent, false));
    }

    /**
     * The theme is applied once when the tile is created, not again on later binds.
     */
    public static class AddThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final OnThemeClickListener listener;

        public AddThemeViewHolder(OnThemeClickListener listener, View itemView) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(101, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(101, v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Declared non-static so bind can call the adapter's toDataPosition with the current header
     * count.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final WebBaseActivity activity;
        private final AppCompatImageView wallpaperImage;
        private final OnThemeClickListener listener;
        private final AppCompatImageView selectImage;
        private final TextView textView;
        private String wallpaper;

        public ThemeViewHolder(WebBaseActivity activity, OnThemeClickListener listener, View itemView) {
            super(itemView);
            this.activity = activity;
            this.listener = listener;
            this.wallpaperImage = itemView.findViewById(R.id.wallpaper);
            this.selectImage = itemView.findViewById(R.id.select);
            this.textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(String wallpaper) {
            this.wallpaper = wallpaper;
            int mode = DisplayMode.getMode();
            // In display modes 1, 3 and 4 the first wallpaper gets a text label and a framed
            // background; every other case hides the label and clears the background, which
            // matters because holders are reused for other positions.
            if ((mode == 1 || mode == 3 || mode == 4) &&
                    toDataPosition(getAdapterPosition()) == 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(BrowserHelper.getInvalidId(toDataPosition(getAdapterPosition())));
                wallpaperImage.setBackgroundResource(R.drawable.item_theme_bg);
            } else {
                textView.setVisibility(View.GONE);
                wallpaperImage.setBackground(null);
            }
            // Glide refuses to start a load for a destroyed activity, so the image load is skipped
            // then.
            if (!activity.isDestroyed()) {
                // The same drawable serves as placeholder while loading and as the image when the
                // load fails.
                Glide.with(activity).load(wallpaper)
                        .placeholder(R.drawable.prisario_wallpaper)
                        .error(R.drawable.prisario_wallpaper)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .dontAnimate()
                        .into(wallpaperImage);
            }
            updateSelectState();
        }

        public void updateSelectState() {
            // The check mark shows when this tile's wallpaper string equals the current skin; it
            // can be called on its own to refresh selection without a full bind.
            selectImage.setVisibility(wallpaper.equals(ThemeManager.getInstance().getSkin()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Callers receive the adapter position and convert it with toDataPosition or
                // getWallpaper.
                listener.onItemClick(100, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(100, v, getAdapterPosition());
            }
            return true;
        }
    }

    /**
     * type is 100 from wallpaper tiles and 101 from the add tile, as sent by the holders above.
     */
    public interface OnThemeClickListener {

        void onItemClick(int type, View view, int position);

        void onItemLongClick(int type, View view, int position);
    }
}

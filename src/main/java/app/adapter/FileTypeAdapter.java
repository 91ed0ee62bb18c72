/*
 * Shows a row of file-type chips for filtering downloads, one chip per string in types, with at
 * most one chip selected. toggleSelection sets or clears selectedPosition, and bind reads it to
 * give the selected chip a solid category background with a white icon and label, and the others a
 * selector background. Clicks on a chip go to the listener with the holder and its position.
 * Nothing in the adapter calls notify, so a selection change shows only after the caller rebinds
 * the chips.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.common.view.roundcorners.RoundLinearLayout;

import fast.explorer.web.browser.R;

import theme.ThemeManager;
import listener.ItemClickListener;

import java.util.List;

public class FileTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<String> types;
    private final ItemClickListener listener;
    /**
     * −1 means no chip is selected.
     */
    private int selectedPosition = -1;

    public FileTypeAdapter(Activity activity, List<String> types, ItemClickListener listener) {
        this.activity = activity;
        this.types = types;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return types.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * Toggling the selected chip clears it: with 2 selected, toggleSelection(2) gives −1 and
     * toggleSelection(4) gives 4.
     */
    public void toggleSelection(int position) {
        selectedPosition = (selectedPosition == position) ? -1 : position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         ((FileTypeHolder) holder).bind(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_file_type, parent, false);
        return new FileTypeHolder(view);
    }

    public class FileTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundLinearLayout container;
        ImageView icon;
        TextView label;

        public FileTypeHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.download_type_layout);
            icon = itemView.findViewById(R.id.download_type_icon);
            label = itemView.findViewById(R.id.download_type_text);
            // The click listener sits on the chip container, not on the whole item view.
            container.setOnClickListener(this);
        }

        public void bind(int index) {
            // A type string that matches no case leaves the background, icon and label that the
            // recycled view last had, though the color step below still runs.
            switch (types.get(index)) {
                case "application/vnd.android.package-archive":
                    // A selected chip gets a solid category color; an unselected chip gets a
                    // selector drawable, which changes its look while pressed.
                    if (selectedPosition == index) {
                        container.setBackgroundResource(R.color.apk_type_bg);
                    } else {
                        container.setBackgroundResource(R.drawable.selector_apk_type_click_bg);
                    }
                    // The stroke always uses the category color, whether or not the chip is
                    // selected.
                    container.setStrokeColor(activity.getResources().getColor(R.color.apk_type_bg));
                    icon.setImageResource(R.drawable.vector_apk_type);
                    label.setText(R.string.apk);
                    break;
                case "audio":
                    if (selectedPosition == index) {
                        container.setBackgroundResource(R.color.audio_type_bg);
                    } else {
                        container.setBackgroundResource(R.drawable.selector_audio_type_click_bg);
                    }
                    container.setStrokeColor(activity.getResources().getColor(R.color.audio_type_bg));
                    icon.setImageResource(R.drawable.vector_audio_type);
                    label.setText(R.string.audio);
                    break;
                case "image":
                    if (selectedPosition == index) {
                        container.setBackgroundResource(R.color.image_type_bg);
                    } else {
                        container.setBackgroundResource(R.drawable.selector_image_type_click_bg);
                    }
                    container.setStrokeColor(activity.getResources().getColor(R.color.image_type_bg));
                    icon.setImageResource(R.drawable.vector_image_type);
                    label.setText(R.string.image);
                    break;
                case "pdf":
                    if (selectedPosition == index) {
                        container.setBackgroundResource(R.color.pdf_type_bg);
                    } else {
                        container.setBackgroundResource(R.drawable.selector_pdf_type_click_bg);
                    }
                    container.setStrokeColor(activity.getResources().getColor(R.color.pdf_type_bg));
                    icon.setImageResource(R.drawable.vector_pdf_type);
                    label.setText(R.string.pdf);
                    break;
                case "text":
                    if (selectedPosition == index) {
                        container.setBackgroundResource(R.color.txt_type_bg);
                    } else {
                        container.setBackgroundResource(R.drawable.selector_txt_type_click_bg);
                    }
                    container.setStrokeColor(activity.getResources().getColor(R.color.txt_type_bg));
                    icon.setImageResource(R.drawable.vector_txt_type);
                    label.setText(R.string.txt);
                    break;
                case "video":
                    if (selectedPosition == index) {
                        container.setBackgroundResource(R.color.video_type_bg);
                    } else {
                        container.setBackgroundResource(R.drawable.selector_video_type_click_bg);
                    }
                    container.setStrokeColor(activity.getResources().getColor(R.color.video_type_bg));
                    icon.setImageResource(R.drawable.vector_video_type);
                    label.setText(R.string.video);
                    break;
                case "other":
                    if (selectedPosition == index) {
                        container.setBackgroundResource(R.color.other_type_bg);
                    } else {
                        container.setBackgroundResource(R.drawable.selector_other_type_click_bg);
                    }
                    container.setStrokeColor(activity.getResources().getColor(R.color.other_type_bg));
                    icon.setImageResource(R.drawable.vector_other_type);
                    label.setText(R.string.other);
                    break;
            }
            // clearColorFilter restores the icon's own colors when a view that was recycled from a
            // selected chip is bound as unselected; in night mode an unselected label is still
            // white.
            if (selectedPosition == index) {
                label.setTextColor(Color.WHITE);
                icon.setColorFilter(Color.WHITE);
            } else {
                label.setTextColor(ThemeManager.getInstance().isNightMode() ? Color.WHITE : Color.BLACK);
                icon.clearColorFilter();
            }

        }

        public String getType() {
            // This is valid only while the holder is bound, since an unbound holder reports −1 and
            // the list lookup then throws.
            return types.get(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // The listener may be null; the position passed on can be NO_POSITION during layout
            // changes.
            if (listener != null) {
                listener.onItemClick(this, v, getAdapterPosition());
            }
        }
    }
}

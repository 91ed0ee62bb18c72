/*
 * Shows a bottom-sheet dialog with a horizontal row of skin thumbnails, whose paths come from the
 * ThemeManager config. Tapping a thumbnail writes that skin and its position into ThemeManager at
 * once, so the app previews it live, and rebinds the row to move the selection mark. Done keeps
 * the previewed skin. Cancel, and any dismissal that leaves restoreTheme at its initial true,
 * writes back the skin and type captured when the object was built. Pick-image only notifies the
 * owner's PickListener and dismisses. The owner positions the window for the current orientation
 * through updateWindowLayout.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import fast.explorer.web.browser.R;

import app.dialog2.DisplayMode;
import app.prefs.BrowserHelper;
import theme.ThemeManager;
import util.DensityUtils;
import util.WindowStyler;

import java.util.ArrayList;
import java.util.List;

public class SkinDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final Window window;
    private final AlertDialog dialog;
    private final Context context;
    private View contentView;
    private SkinAdapter adapter;
    private List<String> wallpaperPaths;
    private DismissListener dismissListener;
    private PickListener pickListener;
    // When set, dismissing the dialog reverts to the saved skin.
    private boolean restoreTheme = true;
    // The skin saved when the dialog opened.
    private final String savedSkin = ThemeManager.getInstance().getSkin();
    /**
     * Field initializers run before the constructor body, so this and savedSkin hold
     * ThemeManager's state from before any thumbnail tap; onDismiss writes both back.
     */
    private final int savedSkinType = ThemeManager.getInstance().getSkinType();

    public SkinDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTranslucentNavigationTheme);
        // createView runs before the dialog and its window exist, so view setup cannot depend on
        // window.
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.56f);
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.main_menu_dialog_bg_night
                    : R.drawable.main_menu_dialog_bg_day);
            window.setWindowAnimations(R.style.WindowBottomAnimation);
            WindowStyler.setupSystemBars(window);
            WindowStyler.setNavigationBarColor(window, 0x33000000, !ThemeManager.getInstance().isNightMode());
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_skin, null);
        setupViews(contentView);
        // contentView must already be assigned above, because applySkin themes whatever
        // contentView refers to.
        applySkin();
        return contentView;
    }

    private void setupViews(View rootView) {
        RecyclerView skinRecycleView = rootView.findViewById(R.id.skin_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        skinRecycleView.setLayoutManager(layoutManager);
        adapter = new SkinAdapter(context);
        wallpaperPaths = new ArrayList<>();
        // The adapter keeps a reference to this still-empty list, so the entries loadWallpapers
        // adds next are what it displays; the adapter is attached only after the list is filled.
        adapter.setItems(wallpaperPaths);
        loadWallpapers();
        skinRecycleView.setAdapter(this.adapter);
        rootView.findViewById(R.id.pick_image).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        rootView.findViewById(R.id.done).setOnClickListener(this);
    }

    /**
     * Builds each path as pathPrefix plus a name, in a fixed order: wallpapers, then default
     * skins, then color skins. A thumbnail's list position is what gets stored as the skin type.
     * For example, with three wallpaper names and two default names, the first color skin sits at
     * position 5.
     */
    private void loadWallpapers() {
        for (String path : ThemeManager.getInstance().getConfig().wallpaperNames) {
            String imagePath = ThemeManager.getInstance().getConfig().pathPrefix + path;
            wallpaperPaths.add(imagePath);
        }
        for (String path : ThemeManager.getInstance().getConfig().defaultSkinNames) {
            String imagePath = ThemeManager.getInstance().getConfig().pathPrefix + path;
            wallpaperPaths.add(imagePath);
        }
        for (String path : ThemeManager.getInstance().getConfig().colorSkinNames) {
            String imagePath = ThemeManager.getInstance().getConfig().pathPrefix + path;
            wallpaperPaths.add(imagePath);
        }
    }

    /**
     * Nothing in this class calls this; the owner must forward configuration changes for the
     * window to follow rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        updateWindowLayout(newConfig);
    }

    public void applySkin() {
        ThemeManager.getInstance().applyTheme(contentView);
    }

    public void updateWindowLayout(Configuration newConfig) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Landscape anchors the sheet to the bottom-end corner with a fixed 218dp height and a
            // width from resources; verticalMargin is a fraction of the screen height, so 0.035
            // lifts it about 3.5% off the bottom. Portrait spans the full width and wraps its
            // content.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                layoutParams.height = DensityUtils.dp2px(context, 218.0f);
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
                layoutParams.verticalMargin = 0.035f;
            } else {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.verticalMargin = 0f;
            }
            window.setAttributes(layoutParams);
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setPickListener(PickListener listener) {
        this.pickListener = listener;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            // Attributes are applied after show(), once the window is on screen, using the
            // configuration current at that moment.
            dialog.show();
            updateWindowLayout(context.getResources().getConfiguration());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pick_image) {
            if (pickListener != null) {
                pickListener.onPick();
            }
        } else if (id == R.id.cancel || id == R.id.done) {
            // Done clears restoreTheme so onDismiss keeps the previewed skin; cancel sets it so
            // onDismiss reverts. Pick-image leaves the flag unchanged.
            restoreTheme = id == R.id.cancel;
        } else {
            return;
        }

        // Reached only for the three known buttons; clicks from any other id returned above
        // without dismissing.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The owner's listener runs before any revert, so during its callback ThemeManager still
        // holds the previewed skin even when cancelling.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        if (restoreTheme) {
            ThemeManager.getInstance().setSkin(savedSkin);
            ThemeManager.getInstance().setSkinType(savedSkinType);
        }
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialogInterface);
    }

    public interface PickListener {
        void onPick();
    }

    /**
     * setItems must be called before the adapter is attached, since getItemCount reads items
     * directly.
     */
    private class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private List<String> items;

        SkinAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<String> list) {
            this.items = list;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SkinViewHolder skinHolder = (SkinViewHolder) holder;
            skinHolder.bind(items.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SkinViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_skin_item, parent, false));
        }
    }

    private class SkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView wallpaper;
        private final View selectedIndicator;
        private final TextView label;
        private String path = "";

        SkinViewHolder(View itemView) {
            super(itemView);
            wallpaper = itemView.findViewById(R.id.wallpaper);
            selectedIndicator = itemView.findViewById(R.id.select);
            label = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        void bind(String path) {
            this.path = path;
            int currentMode = DisplayMode.getMode();
            // Only the first item gets a label, and only in modes 1, 3 and 4
            if (!(currentMode == 1 || currentMode == 3 || currentMode == 4) || getAdapterPosition() != 0) {
                label.setVisibility(View.GONE);
                wallpaper.setBackground(null);
            } else {
                label.setVisibility(View.VISIBLE);
                // The label text comes from BrowserHelper for the holder's position, which is
                // always 0 in this branch.
                label.setText(BrowserHelper.getInvalidId(getAdapterPosition()));
                wallpaper.setBackgroundResource(R.drawable.item_theme_bg);
            }
            // Thumbnails are loaded only through a live BaseActivity, so Glide is never started
            // for a destroyed activity.
            if (context instanceof BaseActivity) {
                BaseActivity act = (BaseActivity) context;
                if (!act.isDestroyed()) {
                    // Images are decoded at a quarter of the configured wallpaper size, e.g.
                    // 1080x1920 becomes 270x480, and cropped to fill the view. The same drawable
                    // is shown while loading and on failure.
                    Glide.with(act).load(path)
                            .override(ThemeManager.getInstance().getConfig().wallpaperWidth / 4,
                                    ThemeManager.getInstance().getConfig().wallpaperHeight / 4)
                            .placeholder(R.drawable.prisario_wallpaper)
                            .error(R.drawable.prisario_wallpaper)
                            .priority(Priority.HIGH)
                            .centerCrop().dontAnimate()
                            .into(wallpaper);
                }
            }

            // Selection is decided by exact string equality between this holder's full path and
            // the current skin, so a skin stored without the same prefix would show no mark.
            selectedIndicator.setVisibility(path.equals(ThemeManager.getInstance().getSkin()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Changes ThemeManager immediately, without waiting for Done; this is the live preview
            // that onDismiss may undo.
            ThemeManager.getInstance().setSkin(path);
            ThemeManager.getInstance().setSkinType(getAdapterPosition());
            // A full refresh is needed because the previously selected item also has to hide its
            // mark, and only a rebind recomputes it.
            adapter.notifyDataSetChanged();
        }
    }
}

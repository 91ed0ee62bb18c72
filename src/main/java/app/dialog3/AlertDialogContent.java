package app.dialog3;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.List;

import app.util.ColorUtils;
import util.DensityUtils;
import util.DisplayUtils;
import util.ResIds;
import util.ResourceColorUtils;
import util.ViewBackgroundUtils;

/**
 * Builds the dialog body as a vertical stack: optional title, then the item list, then the button
 * row, in that order.
 */
public class AlertDialogContent extends DialogController {
    public static class AlertParams extends ControllerParams {
        public String title;
        public List<String> items;
        public boolean singleLine;
        public int accentColor;
        public int dividerColor;
        public int itemMinHeight;
        public int itemTextSize, titleSize;
        public float buttonTextSize;
        public int iconRes;
        public int iconEnd;
        public Typeface titleTypeface;
        public Typeface buttonTypeface;
        public String positiveButtonText, negativeButtonText;
        public Drawable positiveButtonBackground, negativeButtonBackground;
        public int positiveButtonTextColor;
        public int negativeButtonTextColor;
        public int itemTextColor;
        public AdapterView.OnItemClickListener itemClickListener;
        public AdapterView.OnItemLongClickListener itemLongClickListener;
        /**
         * -1 means no selection; addListView skips out-of-range indexes, and bindItem never
         * matches a negative position.
         */
        public int selectedIndex = -1;
        public int fallbackColor;
        public BaseAdapter adapter;

        public DialogInterface.OnClickListener positiveButtonListener, negativeButtonListener;

        /**
         * Creates empty parameters with upper-cased button texts
         */
        public AlertParams() {
            super();
            // Buttons show upper-cased labels unless a caller turns allCaps off after
            // construction.
            allCaps = true;
        }

        /**
         * Creates a new object
         *
         * @param context is the context
         * @param items   is the List of items
         * @return a new {@link AlertParams} object
         */
        public static AlertParams create(Context context, List<String> items) {
            // Text sizes are stored as pixels because the views apply them with COMPLEX_UNIT_PX;
            // converting them again would scale them twice.
            AlertParams ap = new AlertParams();
            // initialize the available fields
            ap.gravity = -10;
            ap.items = items;
            ap.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int spTextSize = 20;
            ap.titleSize = DensityUtils.sp2px(context, spTextSize);
            spTextSize = 16;
            ap.itemTextSize = DensityUtils.sp2px(context, spTextSize);
            spTextSize = 14;
            ap.buttonTextSize = DensityUtils.sp2px(context, spTextSize);
            ap.titleTypeface = ap.buttonTypeface =
                    Typeface.create("sans-serif-medium", Typeface.NORMAL);
            ap.background = new ColorDrawable(Color.WHITE);
            // A transparent divider makes addListView draw no divider line at all, with a divider
            // height of 0.
            ap.dividerColor = Color.TRANSPARENT;
            ap.itemTextColor = 0xff666666;
            ap.accentColor = 0xff1a9ef1;
            ap.showBorder = ap.showShadow = true;
            ap.singleLine = true;
            ap.dimAmount = 0.35f;
            // initialize the buttons
            ap.positiveButtonBackground = ColorUtils.createRipple(Color.TRANSPARENT, 0x1a1a9ef1);
            ap.positiveButtonTextColor = 0xff1a9ef1;
            ap.negativeButtonBackground = ColorUtils.createRipple(Color.TRANSPARENT, 0x1a1a9ef1);
            ap.negativeButtonTextColor = 0xff1a9ef1;
            // initialize fall back color
            ap.fallbackColor = Color.BLACK;
            // return the object
            return ap;
        }
    }

    /**
     * Adds an end-aligned row holding the positive button and then the negative one; a button is
     * created only when its text is non-null.
     */
    private void addButtons(Context context, AlertParams params, LinearLayout layout) {
        final AlertParams p = params;
        // initialize the dimensions
        int buttonHeight = DensityUtils.dp2px(getContext(), 36);
        int padding = DensityUtils.dp2px(getContext(), 8);
        int pad = DensityUtils.dp2px(getContext(), 8);
        int minWidth = DensityUtils.dp2px(getContext(), 64);

        // initialize the buttons layout
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // setPadding is absolute, so the start-side gap is placed by hand for each text direction;
        // the end-side gap comes from each button's end margin.
        if (ResourceColorUtils.isRtl(context))
            buttons.setPadding(0, 0, pad, 0);
        else buttons.setPadding(pad, 0, 0, 0);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // initialize the buttons layout parameters
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        lp.topMargin = pad;
        lp.bottomMargin = pad;
        // add the buttons layout to the main layout
        layout.addView(buttons, lp);

        // check if we have a positive button
        if (p.positiveButtonText != null) {
            TextView btn = new TextView(context);
            btn.setTextColor(p.positiveButtonTextColor);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.buttonTextSize);
            btn.setText(p.positiveButtonText);
            btn.setText(p.allCaps ?
                    p.positiveButtonText.toUpperCase() :
                    p.positiveButtonText);
            btn.setSingleLine();
            btn.setGravity(Gravity.CENTER);
            if (p.buttonTypeface != null)
                btn.setTypeface(p.buttonTypeface);
            btn.setPadding(padding, 0, padding, 0);
            // 64dp minimum keeps short labels a usable tap target.
            btn.setMinWidth(minWidth);
            Drawable background = p.positiveButtonBackground;
            ViewBackgroundUtils.setBackground(btn, background);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click dismisses; with a listener, dismissing is left to
                    // the listener.
                    if (p.positiveButtonListener != null)
                        p.positiveButtonListener.onClick(AlertDialogContent.this, DialogInterface.BUTTON_POSITIVE);
                    else dismiss();
                }
            });
            // initialize the button parameters
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The end margin separates neighbouring buttons and keeps the last one off the row
            // edge.
            lp.setMarginEnd(pad);
            // add the button to the buttons layout
            buttons.addView(btn, lp);
        }
        // check if we have a negative button
        if (p.negativeButtonText != null) {
            TextView btn = new TextView(context);
            btn.setTextColor(p.negativeButtonTextColor);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.buttonTextSize);
            btn.setText(p.negativeButtonText);
            btn.setSingleLine();
            if (p.buttonTypeface != null)
                btn.setTypeface(p.buttonTypeface);
            btn.setText(p.allCaps ?
                    p.negativeButtonText.toUpperCase() :
                    p.negativeButtonText);
            btn.setPadding(padding, 0, padding, 0);
            btn.setGravity(Gravity.CENTER);
            btn.setMinWidth(minWidth);
            Drawable background = p.negativeButtonBackground;
            ViewBackgroundUtils.setBackground(btn, background);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click dismisses; with a listener, dismissing is left to
                    // the listener.
                    if (p.negativeButtonListener != null)
                        p.negativeButtonListener.onClick(AlertDialogContent.this, DialogInterface.BUTTON_NEGATIVE);
                    else dismiss();
                }
            });
            // initialize the button parameters
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMarginEnd(pad);
            // add the button to the buttons layout
            buttons.addView(btn, lp);
        }
    }


    /**
     * Adds the item list, capping its height so long lists scroll inside the dialog.
     */
    private void addListView(Context context, AlertParams params, LinearLayout layout) {
        final AlertParams p = params;
        // initialize the ListView
        ListView list = new ListView(context);
        // initialize the divider
        Drawable divider = (p.dividerColor == Color.TRANSPARENT) ? null : new ColorDrawable(p.dividerColor);
        list.setDivider(divider);
        list.setDividerHeight(divider == null ? 0 : 1);
        // create the default adapter when none is given
        if (p.adapter == null)
            p.adapter = new ChoiceAdapter(context, p);
        list.setAdapter(p.adapter);
        // A transparent selector and cache hint let each row's own ripple background show through.
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setOnItemClickListener(p.itemClickListener);
        list.setOnItemLongClickListener(p.itemLongClickListener);
        // Indexes outside 0..count-1 are ignored.
        if (p.selectedIndex >= 0 && p.selectedIndex < p.adapter.getCount())
            list.setSelection(p.selectedIndex);
        // calculate the height of the list view
        int height = 0;
        if (p.adapter.getCount() > 0) {
            View item = p.adapter.getView(0, null, null);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = item.getMeasuredHeight();
        }
        // At least one row is counted; with no rows the estimate is 0.
        height *= Math.max(1, p.adapter.getCount());
        // Multiplying before dividing keeps precision: 1920px portrait gives 1920*2/3 = 1280;
        // 1080px landscape gives 1080*2/4 = 540.
        int maxHeight = DisplayUtils.getScreenHeight(getContext()) * 2 /
                (DisplayUtils.isLandscape(getContext()) ? 4 : 3);
        // Below the cap the list wraps its content; at or above it, the list is fixed at the cap
        // and scrolls.
        height = height < maxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight;
        // initialize the list view layout parameters
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.topMargin = DensityUtils.dp2px(context, 8);
        lp.leftMargin = lp.rightMargin = 0;
        lp.bottomMargin = lp.topMargin;
        // add the list view to the main layout
        layout.addView(list, lp);
    }


    public AlertDialogContent(Context context, AlertParams params) {
        super(context, params);
    }

    @Override
    protected View createContentView(final Context context, ControllerParams cp) {
        // The params must be AlertParams; any other ControllerParams fails this cast.
        AlertParams params = (AlertParams) cp;
        // initialize the layout object
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // initialize the layout padding
        layout.setPadding(params.paddingLeft, params.paddingTop,
                params.paddingRight, params.paddingBottom);
        // add the title
        if (params.title != null)
            addTitle(context, params, layout);
        // add the list view
        if (params.items != null || params.adapter != null)
            addListView(context, params, layout);
        // add the buttons
        if (params.positiveButtonText != null || params.negativeButtonText != null)
            addButtons(context, params, layout);
        // return the main layout
        return layout;
    }

    public void addTitle(Context context, AlertParams params, LinearLayout layout) {
        // always fails with a NullPointerException
        throw null;
    }

    /**
     * Caches the item's child views; the item layout must contain the iconStart, iconEnd and
     * textView ids.
     */
    public static class ItemViewHolder {
        private final View itemView;
        private final ImageView iconStart;
        private final ImageView iconEnd;
        private final TextView textView;

        public ItemViewHolder(View itemView, AlertParams p) {
            this.itemView = itemView;
            iconStart = (ImageView) itemView.findViewById(ResIds.iconStart);
            iconEnd = (ImageView) itemView.findViewById(ResIds.iconEnd);
            textView = (TextView) itemView.findViewById(ResIds.textView);
            // Line mode is applied once, when the holder is created, not on each bind.
            textView.setSingleLine(p.singleLine);
        }

        /**
         * @return the item view
         */
        public View getItemView() {
            return itemView;
        }

        /**
         * @return the icon start
         */
        public ImageView getIconStart() {
            return iconStart;
        }

        /**
         * @return the icon end
         */
        public ImageView getIconEnd() {
            return iconEnd;
        }

        /**
         * @return the text view
         */
        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * Used to adapt the items from a list to the list view
     */
    public static class ChoiceAdapter extends BaseAdapter {
        /**
         * The context
         */
        protected final Context context;
        /**
         * The parameters
         */
        protected AlertParams params;
        /**
         * The highlight color
         */
        protected int highlightColor;

        /**
         * Constructs a new adapter
         *
         * @param context is the context
         * @param params  are the parameters
         */
        public ChoiceAdapter(Context context, AlertParams params) {
            // let the parent perform its own constructions
            super();
            // initialize the context
            this.context = context;
            // initialize the parameters
            this.params = params;

            // initialize the highlight color
            int color = params.accentColor != 0 ? params.accentColor :
                    params.negativeButtonTextColor != 0 ? params.negativeButtonTextColor :
                            params.positiveButtonTextColor != 0 ? params.positiveButtonTextColor :
                                    params.fallbackColor != 0 ? params.fallbackColor : Color.BLACK;
            // Uses the first non-zero of accent, negative text, positive text and fallback colors,
            // else black, at alpha 26 (about 10%). A value of 0 counts as unset.
            highlightColor = Color.argb(26, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Style a new item view
         *
         * @param holder   is the view holder
         * @param position is the highlight color used for the item background
         */
        protected void styleItem(final ItemViewHolder holder, final int position) {
            // check if we have icons
            if (params.iconRes != 0) {
                // add the icon to the holder
                ImageView iconView = params.iconEnd == 0 ?
                        holder.getIconStart() : holder.getIconEnd();
                // initialize the text color
                int iconTextColor = ColorUtils.withAlpha(
                        params.itemTextColor, 0x99);
                // set the icon resource
                iconView.setImageResource(params.iconRes);
                // set the icon tint
                ImageViewCompat.setImageTintList(iconView,
                        ColorUtils.createColorStateList(iconTextColor, params.accentColor));
                // The icon is made visible only when iconRes is set; iconEnd 0 places it at the
                // start, any other value at the end.
                iconView.setVisibility(View.VISIBLE);
            }
            // check if we should set the min height
            if (params.itemMinHeight > 0)
                holder.itemView.setMinimumHeight(params.itemMinHeight);
            // style the text view
            holder.getTextView().setTextColor(ColorUtils.createColorStateList(params.itemTextColor, params.accentColor));
            // The size is already in pixels, set in AlertParams.create.
            holder.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);
            // initialize the background
            ViewBackgroundUtils.setBackground(holder.getItemView(),
                    ColorUtils.createRipple(0, position));
        }

        /**
         * Bind an existing item view
         *
         * @param holder   is the view holder
         * @param position is the position of the item view
         */
        protected void bindItem(final ItemViewHolder holder, final int position) {
            // initialize the selected flag
            boolean selected = position == params.selectedIndex;
            // update the selected state
            holder.getIconStart().setSelected(selected);
            // Both icons get the selected state, even when only one is shown, so state-dependent
            // colors follow the selection.
            holder.getIconEnd().setSelected(selected);
            holder.getTextView().setSelected(selected);
            // set the item text
            holder.getTextView().setText(getItem(position));
        }

        @Override
        public int getCount() {
            // Null items count as an empty list.
            return params.items != null ? params.items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // The position must lie within 0..getCount()-1.
            return params.items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are just positions.
            return i;
        }

        @Override
        public View getView(int position, View item, ViewGroup parent) {
            // check if the item view does not exists
            if (item == null) {
                // initialize the main layout
                item = LayoutInflater.from(context).inflate(ResIds.itemLayout, null);
                // create a new view holder
                ItemViewHolder holder = new ItemViewHolder(item, params);
                // style the item
                styleItem(holder, highlightColor);
                // remeber the view holder as tag
                item.setTag(holder);
            }
            // get the view holder
            ItemViewHolder holder = (ItemViewHolder) item.getTag();
            // bind the item view
            bindItem(holder, position);
            // return the item view
            return item;
        }

    }
}

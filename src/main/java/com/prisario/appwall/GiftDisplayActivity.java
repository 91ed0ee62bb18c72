/*
 * Shows a full-screen card for one gift entry (icon, title and description) above a row of fixed
 * slots filled from an optional list of other entries, and opens whichever entry is tapped through
 * GiftManager. start() puts the entry, the list and a string key into an Intent, and keeps the
 * listener in a static map under that key because the listener cannot go through the Intent.
 * onCreate reads them back in readIntent; without an entry it reports a failed show and finishes.
 * After binding, the listener gets onAdOpened, and it gets onAdClosed from finish or onDestroy,
 * whichever runs first, because releaseListener nulls the field and drops the map entry.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.R;
import com.prisario.adv.listener.AdEventListener;
import com.prisario.appwall.data.GiftCategory;
import gift.GiftManager;
import image.ImageLoader;
import giftview.GiftViewBuilder;
import util.DensityUtils;
import utils.DrawableUtils;
import util.ViewBackgroundUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {
    private GiftEntity gift;
    private ArrayList<GiftEntity> giftList;
    private AdEventListener listener;
    private String listenerKey;
    // Listeners cannot travel inside the Intent, so they are handed over by key
    private static final Map<String, AdEventListener> listenersByKey = new HashMap<String, AdEventListener>();

    /**
     * A null entry starts nothing and only tells the listener the show failed; the list and
     * listener are optional extras.
     */
    public static void start(Context context, GiftEntity giftEntity, ArrayList<GiftEntity> giftList, AdEventListener adEventListener) {
        Intent intent = new Intent(context, GiftDisplayActivity.class);
        if (giftEntity != null) {
            intent.putExtra("KEY_GIFT", giftEntity);
            if (adEventListener != null) {
                // The key is the current time in milliseconds; readIntent uses the same key to
                // find the listener again.
                String key = String.valueOf(System.currentTimeMillis());
                listenersByKey.put(key, adEventListener);
                intent.putExtra("KEY_LISTENER", key);
            }
            if (giftList != null) {
                intent.putParcelableArrayListExtra("KEY_GIFT_LIST", giftList);
            }
            // Android requires a new task when an activity is started from a context that is not
            // itself an activity.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        if (adEventListener != null) {
            adEventListener.onAdShowResult(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After releaseListener the field is null, so the onDestroy branch that follows this
        // finish does not fire onAdClosed a second time.
        if (listener != null) {
            listener.onAdClosed();
            releaseListener();
        }
    }

    private void releaseListener() {
        if (listenerKey != null) {
            listenersByKey.remove(listenerKey);
        }
        listener = null;
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onAdClosed();
            releaseListener();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, which Android requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (!readIntent(getIntent())) {
            // The listener is released before finish, so a screen that never showed reports only
            // onAdShowResult(false) and never onAdClosed.
            if (listener != null) {
                listener.onAdShowResult(false);
                releaseListener();
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_gift_display);
        bindDetails();
        setupButtons();
        bindGiftList();
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    private void setupButtons() {
        int dimPixelSize;
        TextView textView = findViewById(R.id.gift_display_download);
        // The pill shape comes from a 100 dp corner radius, which exceeds half the button height;
        // 0x33FFFFFF is passed as the second colour.
        ViewBackgroundUtils.setBackground(textView, DrawableUtils.createRoundedDrawable(getResources().getColor(R.color.appwall_color_blue), 0x33FFFFFF, DensityUtils.dp2px(this, 100f)));
        textView.setOnClickListener(this);
        // The icon is a square sized to the text plus 4 sp: with 42 px text and 4 sp converting to
        // 12 px, the icon is 54 x 54 px.
        dimPixelSize = (int) textView.getTextSize() + DensityUtils.sp2px(this, 4f);
        Drawable drawable = getResources().getDrawable(R.drawable.gift_display_google);
        drawable.setBounds(0, 0, dimPixelSize, dimPixelSize);
        textView.setCompoundDrawables(drawable, null, null, null);
        TextView textView2 = findViewById(R.id.gift_display_close);
        textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView2.setOnClickListener(this);
    }

    private void bindDetails() {
        ImageView imageView = findViewById(R.id.gift_display_icon);
        TextView textView = findViewById(R.id.gift_display_title);
        TextView textView2 = findViewById(R.id.gift_display_des);
        textView.setText(gift.getTitle());
        textView2.setText(GiftViewBuilder.formatDescription(this, gift.getDescription()));
        ImageLoader.load(imageView, gift.getIconUrl());
        imageView.setOnClickListener(this);
        textView.setOnClickListener(this);
        textView2.setOnClickListener(this);
        findViewById(R.id.appwall_details_group).setOnClickListener(this);
    }

    /**
     * The layout holds a fixed number of slots. With 2 entries and 4 slots, slots 0 and 1 are
     * bound and slots 2 and 3 become INVISIBLE, so they keep their space. Entries beyond the slot
     * count are not shown.
     */
    private void bindGiftList() {
        ViewGroup viewGroup = findViewById(R.id.gift_display_gift);
        int size = giftList != null ? giftList.size() : 0;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i >= size) {
                viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
            } else {
                bindGiftItem(giftList.get(i), viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gift_display_close) {
            finish();
        } else if (view.getId() == R.id.gift_display_download || view.getId() == R.id.gift_display_icon || view.getId() == R.id.gift_display_title || view.getId() == R.id.gift_display_des || view.getId() == R.id.appwall_details_group) {
            markGiftRead(gift);
            // finish runs before openGift, so the listener gets onAdClosed before the entry is
            // opened.
            finish();
            GiftManager.getInstance().openGift(gift);
        } else {
            GiftEntity giftEntity = (GiftEntity) view.getTag();
            markGiftRead(giftEntity);
            finish();
            GiftManager.getInstance().openGift(giftEntity);
        }
    }

    /**
     * Returns true only when a gift entry was found. If the static map no longer holds the key,
     * listener stays null and no callbacks fire.
     */
    private boolean readIntent(Intent intent) {
        if (intent != null) {
            gift = (GiftEntity) intent.getParcelableExtra("KEY_GIFT");
            giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
            listenerKey = intent.getStringExtra("KEY_LISTENER");
            if (listenerKey != null) {
                listener = listenersByKey.get(listenerKey);
            }
        }
        return gift != null;
    }

    private void bindGiftItem(GiftEntity gift, View view) {
        ImageView imageView = view.findViewById(R.id.adv_gift_icon);
        TextView textView = view.findViewById(R.id.adv_gift_title);
        textView.setText(gift.getTitle());
        ImageLoader.load(imageView, gift.getIconUrl());
        // The tag lets onClick find the entry for this slot.
        view.setTag(gift);
        view.setOnClickListener(this);
    }

    /**
     * The entry here was unparcelled from the Intent, so it is a separate object. The read flag is
     * set on the first equal entry in the manager's category instead. A null entry or a null
     * category does nothing.
     */
    private void markGiftRead(GiftEntity giftEntity) {
        GiftCategory giftCategory = GiftManager.getInstance().getGiftCategory();
        if (giftEntity != null && giftCategory != null) {
            for (GiftEntity giftEntity2 : giftCategory.getGiftList()) {
                if (giftEntity2.equals(giftEntity)) {
                    giftEntity2.setRead(true);
                    return;
                }
            }
        }
    }
}

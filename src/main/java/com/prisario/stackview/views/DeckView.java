package com.prisario.stackview.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A deck of overlapping cards, one per item of the callback's data, stacked top to bottom with
 * each card covering most of the one before it. The deck scrolls and flings vertically; a card is
 * chosen with a tap and dismissed with a sideways swipe. Each card is laid out at the deck's size
 * and drawn shrunk to three quarters, so it looks like a small copy of the screen.
 *
 * @param <T> the item type; items are told apart with equals and hashCode
 */
public class DeckView<T> extends FrameLayout {

    /**
     * Supplies the items and hears what the user does with their cards.
     */
    public interface Callback<T> {

        ArrayList<T> getData();

        /**
         * A card was made for the item; the reference is the card to fill.
         */
        void loadViewData(WeakReference<DeckChildView<T>> viewRef, T item);

        /**
         * The card no longer shows the item.
         */
        void unloadViewData(DeckChildView<T> view, T item);

        void onItemClick(T item);

        /**
         * The item's card was swiped away; index is where the item stood in the data.
         */
        void onViewDismissed(T item, int index);

        /**
         * The last card was swiped away.
         */
        void onDeckEmpty();
    }

    private static final float CARD_SCALE = 0.75f;
    /**
     * How much of a card stays in view below the next one, as a share of the card's height.
     */
    private static final float CARD_PEEK = 0.3f;
    private static final long DISMISS_DURATION = 200L;

    private static final int TOUCH_IDLE = 0;
    private static final int TOUCH_SCROLL = 1;
    private static final int TOUCH_SWIPE = 2;

    /**
     * Set before initialize: new cards are dark when true.
     */
    public boolean nightMode;

    private Callback<T> callback;
    private final HashMap<T, DeckChildView<T>> taskViewMap = new HashMap<>();
    private final List<T> items = new ArrayList<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private int scrollOffset;
    private int pendingScrollIndex = -1;

    private int touchMode = TOUCH_IDLE;
    private float downX;
    private float downY;
    private float lastY;
    private DeckChildView<T> swipeView;

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Starts over with a callback: every card is dropped and the deck is built from its data,
     * scrolled to the top.
     */
    public void initialize(Callback<T> callback) {
        for (T item : new ArrayList<>(taskViewMap.keySet())) {
            DeckChildView<T> view = taskViewMap.remove(item);
            if (this.callback != null) {
                this.callback.unloadViewData(view, item);
            }
        }
        removeAllViews();
        items.clear();
        scroller.forceFinished(true);
        scrollOffset = 0;
        this.callback = callback;
        notifyDataSetChanged();
    }

    /**
     * Brings the cards in line with the callback's data: cards of items gone are dropped, new
     * items get a card (and loadViewData), and the cards are stacked in the data's order. Cards
     * of items still there keep what they show.
     */
    public void notifyDataSetChanged() {
        if (callback == null) {
            return;
        }
        List<T> data = callback.getData();
        if (data == null) {
            data = new ArrayList<>();
        }
        for (T item : new ArrayList<>(taskViewMap.keySet())) {
            if (!data.contains(item)) {
                callback.unloadViewData(taskViewMap.remove(item), item);
            }
        }
        removeAllViews();
        items.clear();
        for (T item : data) {
            DeckChildView<T> view = taskViewMap.get(item);
            boolean created = view == null;
            if (created) {
                view = createChildView(item);
                taskViewMap.put(item, view);
            }
            view.setTranslationX(0);
            view.setAlpha(1f);
            items.add(item);
            addView(view);
            if (created) {
                callback.loadViewData(new WeakReference<>(view), item);
            }
        }
        scrollOffset = clampScroll(scrollOffset);
        layoutCards();
    }

    /**
     * The cards by item; empty until initialize has built them.
     */
    public HashMap<T, DeckChildView<T>> getTaskViewMap() {
        return taskViewMap;
    }

    /**
     * Scrolls so the card at index sits in the middle, as far as the ends of the deck allow. Before
     * the deck has a size, the scroll waits for its first layout.
     */
    public void scrollToTab(int index) {
        scroller.forceFinished(true);
        if (getHeight() == 0) {
            pendingScrollIndex = index;
            return;
        }
        pendingScrollIndex = -1;
        int cardHeight = (int) (getAvailableHeight() * CARD_SCALE);
        scrollOffset = clampScroll(index * getStep() - (getAvailableHeight() - cardHeight) / 2);
        layoutCards();
    }

    private DeckChildView<T> createChildView(final T item) {
        final DeckChildView<T> view = new DeckChildView<>(getContext(), nightMode);
        view.setKey(item);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && touchMode == TOUCH_IDLE) {
                    callback.onItemClick(view.getKey());
                }
            }
        });
        return view;
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * The distance from one card's top to the next: the part of a card left in view.
     */
    private int getStep() {
        return (int) (getAvailableHeight() * CARD_SCALE * CARD_PEEK);
    }

    /**
     * Scrolling ends when the last card's bottom reaches the deck's bottom.
     */
    private int clampScroll(int offset) {
        int cardHeight = (int) (getAvailableHeight() * CARD_SCALE);
        int max = Math.max(0, (items.size() - 1) * getStep() + cardHeight - getAvailableHeight());
        return Math.max(0, Math.min(offset, max));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingScrollIndex >= 0) {
            scrollToTab(pendingScrollIndex);
        } else {
            scrollOffset = clampScroll(scrollOffset);
            layoutCards();
        }
    }

    /**
     * Shrinks each card about its top centre and moves it to its place in the stack; later cards
     * are drawn over earlier ones.
     */
    private void layoutCards() {
        int step = getStep();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(getWidth() / 2f);
            child.setPivotY(0);
            child.setScaleX(CARD_SCALE);
            child.setScaleY(CARD_SCALE);
            child.setTranslationY(i * step - scrollOffset);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = clampScroll(scroller.getCurrY());
            layoutCards();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                touchMode = TOUCH_IDLE;
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_IDLE;
                break;
            default:
                break;
        }
        return touchMode != TOUCH_IDLE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing under the finger took the touch: the deck keeps it to scroll.
                scroller.forceFinished(true);
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                trackVelocity(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (touchMode == TOUCH_IDLE) {
                    startDragIfNeeded(ev);
                } else if (touchMode == TOUCH_SCROLL) {
                    scrollOffset = clampScroll(scrollOffset - (int) (ev.getY() - lastY));
                    lastY = ev.getY();
                    layoutCards();
                } else {
                    float dx = ev.getX() - downX;
                    swipeView.setTranslationX(dx);
                    swipeView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                if (touchMode == TOUCH_SCROLL) {
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, -velocityY, 0, 0, 0, clampScroll(Integer.MAX_VALUE));
                        postInvalidateOnAnimation();
                    }
                } else if (touchMode == TOUCH_SWIPE) {
                    finishSwipe(velocityTracker.getXVelocity());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_SWIPE) {
                    finishSwipe(0);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    /**
     * A move past the touch slop becomes a scroll when it is mostly vertical, and a swipe of the
     * card under the first touch when it is mostly sideways.
     */
    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            touchMode = TOUCH_SCROLL;
            lastY = ev.getY();
        } else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swipeView = findCardAt(downX, downY);
            if (swipeView != null) {
                touchMode = TOUCH_SWIPE;
            }
        }
        if (touchMode != TOUCH_IDLE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The topmost card drawn under the point, taking each card's shrink and offset into account.
     */
    private DeckChildView<T> findCardAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getPivotX() + (child.getLeft() - child.getPivotX()) * child.getScaleX() + child.getTranslationX();
            float right = child.getPivotX() + (child.getRight() - child.getPivotX()) * child.getScaleX() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            float bottom = top + child.getHeight() * child.getScaleY();
            if (x >= left && x < right && y >= top && y < bottom) {
                return taskViewMap.get(items.get(i));
            }
        }
        return null;
    }

    /**
     * A card swiped past a third of the deck's width, or flung sideways, leaves on that side;
     * otherwise it slides back.
     */
    private void finishSwipe(float velocityX) {
        final DeckChildView<T> view = swipeView;
        swipeView = null;
        float dx = view.getTranslationX();
        boolean fling = Math.abs(velocityX) > minFlingVelocity && Math.signum(velocityX) == Math.signum(dx);
        if (Math.abs(dx) > getWidth() / 3f || fling) {
            view.animate().translationX(Math.signum(dx) * getWidth()).alpha(0f).setDuration(DISMISS_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.animate().setListener(null);
                            dismiss(view);
                        }
                    }).start();
        } else {
            view.animate().translationX(0f).alpha(1f).setDuration(DISMISS_DURATION).setListener(null).start();
        }
    }

    private void dismiss(DeckChildView<T> view) {
        T item = view.getKey();
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.remove(index);
        taskViewMap.remove(item);
        removeView(view);
        scrollOffset = clampScroll(scrollOffset);
        layoutCards();
        if (callback != null) {
            callback.unloadViewData(view, item);
            callback.onViewDismissed(item, index);
            if (items.isEmpty()) {
                callback.onDeckEmpty();
            }
        }
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void endTouch() {
        touchMode = TOUCH_IDLE;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

/*
 * Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview): a RecyclerView that
 * snaps the item nearest its centre into the centre, transforms items by their distance from it
 * (with the app's own app.carousel.transform.PageTransformer, the in-tree copy of the library's
 * transformer) and reports the current item and scroll start/end.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.carousel.transform.PageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Centring here comes from padding set in onLayout plus a snap helper over a LinearLayoutManager,
 * while the library lays out and centres items with its own layout manager.
 */
public class DiscreteScrollView extends RecyclerView {
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, T currentHolder, T newCurrent);

        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateListeners = new ArrayList<>();
    private PageTransformer itemTransformer;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        // LinearSnapHelper lets one fling carry past several items before snapping, whereas the
        // library moves one item per fling unless sliding on fling is turned on.
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        layoutManager.setOrientation(orientation == com.yarolegovich.discretescrollview.Orientation.HORIZONTAL
                ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    /** Items kept laid out or cached beyond the visible ones. */
    public void setOffscreenItems(int items) {
        // Only RecyclerView's view cache grows here; no extra items are laid out beyond the
        // visible ones, as the library's layout manager does.
        setItemViewCacheSize(items);
    }

    public void setItemTransformer(PageTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransform();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add(listener);
    }

    private boolean horizontal() {
        return layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    /** Signed distance of the child's centre from this view's centre, in child sizes. */
    private float offsetOf(View child) {
        float size = horizontal() ? child.getWidth() : child.getHeight();
        float centre = horizontal() ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
        float mid = (horizontal() ? getWidth() : getHeight()) / 2f;
        return size == 0 ? 0 : (centre - mid) / size;
    }

    private View centreChild() {
        View best = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (best == null || Math.abs(offsetOf(child)) < Math.abs(offsetOf(best))) {
                best = child;
            }
        }
        return best;
    }

    private void applyTransform() {
        if (itemTransformer != null) {
            for (int i = 0; i < getChildCount(); i++) {
                itemTransformer.transformPage(getChildAt(i), offsetOf(getChildAt(i)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void updateCurrent() {
        View centre = centreChild();
        int position = centre == null ? NO_POSITION : getChildAdapterPosition(centre);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener l : itemChangedListeners) {
                l.onCurrentItemChanged(getChildViewHolder(centre), position);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            int pad = horizontal() ? (getWidth() - first.getWidth()) / 2 : (getHeight() - first.getHeight()) / 2;
            pad = Math.max(pad, 0);
            // The first item is centred once the padding fits it; the current item is known only
            // after the layout that follows.
            boolean fits = horizontal() ? pad == getPaddingLeft() : pad == getPaddingTop();
            if (!fits) {
                if (horizontal()) {
                    setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                } else {
                    setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(Math.max(currentPosition, 0), 0);
                    }
                });
                return;
            }
        }
        applyTransform();
        updateCurrent();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransform();
        View centre = centreChild();
        if (centre == null) {
            return;
        }
        float offset = offsetOf(centre);
        int next = getChildAdapterPosition(centre) + (offset > 0 ? -1 : 1);
        ViewHolder nextHolder = findViewHolderForAdapterPosition(next);
        if (nextHolder != null) {
            for (ScrollStateChangeListener l : scrollStateListeners) {
                l.onScroll(Math.max(-1f, Math.min(1f, -offset)), getChildViewHolder(centre), nextHolder);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View centre = centreChild();
        if (centre == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(centre);
        int position = getChildAdapterPosition(centre);
        if (state == SCROLL_STATE_DRAGGING) {
            for (ScrollStateChangeListener l : scrollStateListeners) {
                l.onScrollStart(holder, position);
            }
        } else if (state == SCROLL_STATE_IDLE) {
            for (ScrollStateChangeListener l : scrollStateListeners) {
                l.onScrollEnd(holder, position);
            }
            updateCurrent();
        }
    }
}

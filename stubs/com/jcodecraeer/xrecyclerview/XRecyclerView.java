/*
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview): a RecyclerView with a refresh header
 * (pull down at the top, or refresh()), extra header views, a load-more footer (scrolling to the
 * end) and an empty view. The app's adapter is wrapped; its positions start after the headers.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;

    private final ArrowRefreshHeader refreshHeader;
    private final LinearLayout footView;
    private final ProgressBar footProgress;
    private final TextView footText;
    private final List<View> headerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private View emptyView;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingMore;
    private boolean noMore;
    private int limitNumberToCallLoadMore = 1;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private float downY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new ArrowRefreshHeader(context);
        footView = new LinearLayout(context);
        footView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footView.setPadding(pad, pad, pad, pad);
        footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footText = new TextView(context);
        footText.setPadding(pad, 0, 0, 0);
        footView.addView(footProgress);
        footView.addView(footText);
        updateFooter();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLimitNumberToCallLoadMore(int limit) {
        this.limitNumberToCallLoadMore = limit;
    }

    /**
     * The style is only stored in this stub and never applied; XRecyclerView passes it on to the
     * refresh header's progress indicator.
     */
    public void setRefreshProgressStyle(int style) {
        this.refreshProgressStyle = style;
    }

    /**
     * Only stored here as well; XRecyclerView applies it to the load-more footer's progress
     * indicator.
     */
    public void setLoadingMoreProgressStyle(int style) {
        this.loadingMoreProgressStyle = style;
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return refreshHeader;
    }

    public View getDefaultFootView() {
        return footView;
    }

    public View getFootView() {
        return footView;
    }

    public void setHeaderFooterDarkFont(boolean dark) {
        refreshHeader.setHeaderTextDarkFont(dark);
        footText.setTextColor(dark ? Color.BLACK : Color.WHITE);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Shown instead of this list while the adapter has no items. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** Shows the refresh header and asks the listener to refresh (when pull refresh is on). */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            refreshHeader.setRefreshing(true);
            scrollToPosition(0);
            loadingListener.onRefresh();
        }
    }

    /** Ends a refresh or a load-more and clears the no-more mark. */
    public void refreshComplete() {
        refreshHeader.setRefreshing(false);
        setNoMore(false);
    }

    public void setNoMore(boolean noMore) {
        this.loadingMore = false;
        this.noMore = noMore;
        updateFooter();
    }

    /** position is the app adapter's position. */
    public void notifyItemChanged(int position) {
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemChanged(position + headerCount());
        }
    }

    /** To call after the item at position was removed from listData. */
    public <T> void notifyItemRemoved(List<T> listData, int position) {
        if (wrapAdapter != null) {
            int p = position + headerCount();
            wrapAdapter.notifyItemRemoved(p);
            wrapAdapter.notifyItemRangeChanged(p, listData.size() - position);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        updateEmptyView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (action == MotionEvent.ACTION_UP && downY >= 0) {
            float pull = ev.getRawY() - downY;
            downY = -1;
            // Refresh starts only when a pull of more than 80 dp is released while the list is at
            // its top; unlike XRecyclerView, the header does not grow with the finger during the
            // pull.
            if (pull > 80 * getResources().getDisplayMetrics().density && !canScrollVertically(-1)
                    && !refreshHeader.isRefreshing()) {
                refresh();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            downY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null || !loadingMoreEnabled
                || loadingMore || noMore || refreshHeader.isRefreshing()
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= wrapAdapter.getItemCount() - 1 - limitNumberToCallLoadMore) {
            loadingMore = true;
            updateFooter();
            loadingListener.onLoadMore();
        }
    }

    private int headerCount() {
        return 1 + headerViews.size();
    }

    private void updateFooter() {
        footProgress.setVisibility(loadingMore ? VISIBLE : GONE);
        footText.setText(loadingMore ? "Loading..." : "No more");
        footText.setVisibility(loadingMore || noMore ? VISIBLE : GONE);
    }

    private void updateEmptyView() {
        if (emptyView != null && wrapAdapter != null) {
            boolean empty = wrapAdapter.adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    private final class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    updateEmptyView();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headerCount(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headerCount(), count);
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headerCount(), count);
                    updateEmptyView();
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        boolean isItem(int position) {
            int p = position - headerCount();
            return p >= 0 && p < adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headerCount()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            return isItem(position) ? adapter.getItemViewType(position - headerCount()) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedHolder(refreshHeader);
            } else if (viewType == TYPE_FOOTER) {
                return new FixedHolder(footView);
            } else if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                return new FixedHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - headerCount());
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - headerCount(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isItem(position) ? 1 : grid.getSpanCount();
                    }
                });
            }
        }
    }
}

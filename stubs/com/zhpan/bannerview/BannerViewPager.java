/*
 * Stand-in for BannerViewPager (com.zhpan.bannerview): a ViewPager of banner pages from a
 * BaseBannerAdapter, with an indicator (its own at the bottom, or one set by the app) and
 * auto-play every 3 s that pauses with the given lifecycle.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhpan.indicator.IndicatorView;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    private static final int INTERVAL_MS = 3000;

    private final ViewPager viewPager;
    private final IndicatorOptions indicatorOptions = new IndicatorOptions();
    private IndicatorView indicatorView;
    private BaseBannerAdapter<T> adapter;
    private boolean autoPlay = true;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.data.size();
            if (count > 1) {
                // Autoplay wraps from the last page to the first by scrolling back across all the
                // pages, whereas the library loops endlessly by default, so each step moves
                // forward.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain ViewPager takes the place of the ViewPager2 that the library pages with.
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) {
                    indicatorView.setCurrentPosition(position);
                }
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    startLoop();
                } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
                    stopLoop();
                }
            }
        });
        return this;
    }

    public BannerViewPager<T> setPageMargin(int margin) {
        viewPager.setPageMargin(margin);
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            stopLoop();
        }
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        indicatorOptions.normalColor = normalColor;
        indicatorOptions.checkedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T> setIndicatorStyle(int style) {
        indicatorOptions.indicatorStyle = style;
        return this;
    }

    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        indicatorOptions.slideMode = slideMode;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int gap) {
        indicatorOptions.sliderGap = gap;
        return this;
    }

    /** An indicator placed by the app; the banner then adds none of its own. */
    public BannerViewPager<T> setIndicatorView(IndicatorView indicatorView) {
        this.indicatorView = indicatorView;
        return this;
    }

    /** Sets up the pages and the indicator from the adapter and settings given so far. */
    public void create() {
        if (indicatorView == null) {
            indicatorView = new IndicatorView(getContext());
            int margin = (int) (8 * getResources().getDisplayMetrics().density);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = margin;
            addView(indicatorView, lp);
        }
        indicatorView.setIndicatorOptions(indicatorOptions);
        viewPager.setAdapter(new Pages());
        refreshIndicator();
        startLoop();
    }

    public void refreshData(List<T> list) {
        adapter.data.clear();
        if (list != null) {
            adapter.data.addAll(list);
        }
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(0, false);
        }
        refreshIndicator();
        startLoop();
    }

    private void refreshIndicator() {
        if (indicatorView != null) {
            indicatorView.setPageSize(adapter.data.size());
            indicatorView.setCurrentPosition(viewPager.getCurrentItem());
        }
    }

    private void startLoop() {
        stopLoop();
        if (autoPlay && adapter != null && adapter.data.size() > 1) {
            playing = true;
            postDelayed(nextPage, INTERVAL_MS);
        }
    }

    private void stopLoop() {
        if (playing) {
            playing = false;
            removeCallbacks(nextPage);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private final class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return adapter.data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page here uses layout type 0, whereas the library asks the adapter for each
            // item's view type first.
            View view = LayoutInflater.from(container.getContext()).inflate(adapter.getLayoutId(0), container, false);
            adapter.bindData(new BaseViewHolder<T>(view), adapter.data.get(position), position, adapter.data.size());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}

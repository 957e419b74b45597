/*
 * Stand-in for BannerViewPager (com.zhpan.bannerview): the app's banner adapter base. The app
 * gives a layout per view type and binds each page's data into it.
 */
package com.zhpan.bannerview;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain class rather than the library's RecyclerView.Adapter, so nothing here ever calls
 * bindData or getLayoutId.
 */
public abstract class BaseBannerAdapter<T> {
    final List<T> data = new ArrayList<>();

    protected abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);
}

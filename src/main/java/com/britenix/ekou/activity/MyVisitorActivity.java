/*
 * Shows a paged list of the user's visitors in a pull-to-refresh list. Refresh and load-more both
 * go through requestVisitors, whose reply reaches pageCallback. That callback feeds records,
 * total, current page and size into the pager and then redraws the list, so the pager alone holds
 * the paging position. The adapter is built over the pager's own data list, and tapping a row
 * marks that visitor read and opens their profile. A refresh fired at the end of onCreate, after
 * the adapter is attached, loads the first page.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.action.AppHelper;
import app.ui.adapter.MyVisitorAdapter;
import app.ui.adapter.PageDataBeanContainer;
import app.callback.SubscriberCallback;
import app.api.ApiClient;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.MyVisitorBean;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

public class MyVisitorActivity extends BaseActivity {

    public XRecyclerView recyclerView;
    public TitleBar titleBar;

    /**
     * Holds the loaded visitors and the current page; the adapter and the row click listener both
     * read rows from its getData() list.
     */
    public PageDataBeanContainer<MyVisitorBean> pager;
    public MyVisitorAdapter adapter;

    public SubscriberCallback<Page<MyVisitorBean>> pageCallback = new SubscriberCallback<Page<MyVisitorBean>>() {
        @Override
        public void onSuccess(Page<MyVisitorBean> result) {
            // The server's current page becomes the pager's current page, which onLoadMore later
            // adds one to.
            pager.update(result.getRecords(), result.getTotal(), result.getCurrent(), result.getSize());
            adapter.notifyDataSetChanged();

            recyclerView.refreshComplete();
            // Once the pager reports no more pages, the list stops offering load-more.
            recyclerView.setNoMore(!pager.hasMore());
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            if (recyclerView != null) {
                // Ends the refresh spinner on failure too, so the list does not stay in its
                // loading state.
                recyclerView.refreshComplete();
            }

            if (error instanceof ApiException) {
                ApiException exception = (ApiException) error;
                exception.showError();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visitor);
        recyclerView = findViewById(R.id.list_visitor);
        titleBar = findViewById(R.id.title_bar);

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.0F)
                .titleBar(titleBar, true)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();

        titleBar.setRightLayoutClickListener(this::openSearch);
        pager = new PageDataBeanContainer<>(1, 20);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setHeaderFooterDarkFont(true);
        recyclerView.setLimitNumberToCallLoadMore(2);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pager.setRefreshing(true);
                // A refresh asks for the pager's current page, after flagging the pager as
                // refreshing.
                requestVisitors(pager.getCurrent(), pager.getSize());
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the one last stored, with the same size; e.g. if the
                // pager reports current 3, page 4 is requested.
                requestVisitors(pager.getCurrent() + 1, pager.getSize());
            }
        });

        // The adapter is given pager.getData() itself; pageCallback never hands it a new list and
        // only calls notifyDataSetChanged after pager.update.
        adapter = new MyVisitorAdapter(this, pager.getData());
        adapter.setListener(new MyVisitorAdapter.OnVisitorItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MyVisitorBean visitor = pager.getData().get(position);
                // 标记为已读
                visitor.setHasRead(true);
                // Redraws just this row so its read state shows, then the profile screen is
                // opened.
                recyclerView.notifyItemChanged(position);
                // 打开该用户的资料页面
                AppHelper.openUserProfile(MyVisitorActivity.this, visitor.getUserId());
            }
        });

        recyclerView.setAdapter(adapter);
        // Starts the first load through onRefresh; this comes after setAdapter so the first reply
        // has an adapter to notify.
        recyclerView.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pageCallback = null;
    }

    private void openSearch(View view) {
        navigateTo(SearchUserActivity.class);
    }

    public final void requestVisitors(int pageNo, int size) {
        // Each request wraps pageCallback together with the activity's lifecycle, reading the
        // callback field at the moment of the call.
        ProgressSubscriberWrapper<Page<MyVisitorBean>> wrapper = new ProgressSubscriberWrapper<>(this, false, pageCallback, getLifecycle());
        ApiClient.getInstance().getVisitors(pageNo, size).subscribe(wrapper);
    }
}

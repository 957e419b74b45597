/*
 * Shows a paged list of the user's notices and opens the sender's profile when a row is tapped.
 * The container keeps the paging position and one data list, and the adapter draws that same list.
 * Pull-to-refresh and load-more both go through fetchPage, and pageCallback merges each returned
 * page into the container and refreshes the list. A row tap marks the notice read, redraws that
 * row and opens the profile.
 */
package com.britenix.ekou.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.SubscriberCallback;
import app.action.AppHelper;
import app.ui.adapter.PageDataBeanContainer;
import core.shared.app.list.UserNoticeAdapter;
import app.net.api.ApiService;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.UserNoticeBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

public class UserNoticeActivity extends BaseActivity {
    /**
     * Paging state and row list shared by the adapter, both loading handlers, the click handler
     * and pageCallback.
     */
    public PageDataBeanContainer<UserNoticeBean> paginator;
    public XRecyclerView recyclerView;
    public Context context;

    /**
     * Shared by every request from fetchPage, whether it came from refresh or from load more.
     */
    public SubscriberCallback<Page<UserNoticeBean>> pageCallback = new SubscriberCallback<Page<UserNoticeBean>>() {
        @Override
        public void onSuccess(Page<UserNoticeBean> page) {
            // The adapter holds the list from paginator.getData(), so the refresh below shows new
            // records only while update keeps filling that same list.
            paginator.update(page.getRecords(), page.getTotal(), page.getCurrent(), page.getSize());
            // The adapter is set only at the end of setupRecycler, so it is checked before telling
            // it the data changed.
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            recyclerView.refreshComplete();
            // Once the container reports no more pages, further load-more calls stop.
            recyclerView.setNoMore(!paginator.hasMore());
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            // Ending the refresh state on failure too keeps the spinner from running after an
            // error; only ApiException errors get further handling, and all others end here
            // silently.
            recyclerView.refreshComplete();
            if (e instanceof ApiException) {
                ((ApiException) e).handle();
            }
        }
    };

    public final void fetchPage(int page, int pageSize) {
        // The wrapper joins the shared callback to this screen's lifecycle for one request.
        ProgressSubscriberWrapper<Page<UserNoticeBean>> subscriber = new ProgressSubscriberWrapper<>(context, false, pageCallback, getLifecycle());
        ApiService.getInstance().getUserNotices(page, pageSize).subscribe(subscriber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_notice);
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The container must exist before setupRecycler runs, because the adapter takes its data
        // list there and the first refresh reads its page and size.
        paginator = new PageDataBeanContainer<>(1, 20);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
        recyclerView = findViewById(R.id.list_user_notice);
        setupRecycler(recyclerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageCallback = null;
    }

    public final void setupRecycler(XRecyclerView recyclerView) {
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setHeaderFooterDarkFont(true);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setLimitNumberToCallLoadMore(2);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // Pull to refresh: reload the current page
            @Override
            public void onRefresh() {
                paginator.setRefreshing(true);
                fetchPage(paginator.getCurrent(), paginator.getSize());
            }

            // Load more: request the next page
            @Override
            public void onLoadMore() {
                // The next page is the container's current page plus one; the container's position
                // changes only when pageCallback calls update.
                fetchPage(paginator.getCurrent() + 1, paginator.getSize());
            }
        });

        UserNoticeAdapter adapter = new UserNoticeAdapter(this, paginator.getData());
        adapter.setOnItemClickListener(new UserNoticeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position indexes the container's list directly, so it must match the list the
                // adapter draws.
                UserNoticeBean item = paginator.getData().get(position);
                item.setHasRead(true);
                recyclerView.notifyItemChanged(position);
                AppHelper.openUserProfile(context, item.getUserId());
            }
        });
        recyclerView.setAdapter(adapter);

        // Starts a refresh as soon as the list is ready, so the screen loads data on open without
        // a pull.
        recyclerView.refresh();
    }
}

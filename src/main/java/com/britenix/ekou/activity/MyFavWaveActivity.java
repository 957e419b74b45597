/*
 * Shows a paged, pull-to-refresh list of waves fetched with getFavWaves and lets each row be
 * liked, favorited or opened. onCreate sets up the view and the page container, then
 * initRecyclerView wires the list and fires the first refresh. Each load goes through loadWaves to
 * the API, and pageCallback merges the returned page into waveData and redraws. waveData is shared
 * by the adapter, itemListener and pageCallback, so it must exist before initRecyclerView runs.
 * Row actions read the bean at the clicked position and change it only after the server call
 * succeeds.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.action.AppHelper;
import app.ui.adapter.PageDataBeanContainer;
import app.ui.adapter.RankWaveAdapter;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.RankWaveDataBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

import java.util.List;

public class MyFavWaveActivity extends BaseActivity {
    public XRecyclerView waveList;
    public RankWaveAdapter waveAdapter;
    public PageDataBeanContainer<RankWaveDataBean> waveData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav_wave);

        TitleBar myTitleBar = this.findViewById(R.id.title_bar);
        this.waveList = this.findViewById(R.id.wave_list);
        // The page container must be created here, before initRecyclerView, because the loading
        // listener and the adapter both read from it.
        this.waveData = new PageDataBeanContainer<>(1, 20);

        this.initRecyclerView();

        ImmersionBar.with(this)
                .titleBar(myTitleBar, false)
                .navigationBarColor(R.color.colorPrimary)
                .autoNavigationBarDarkModeEnable(true, 0.0F)
                .init();
    }

    public final void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.waveList.setLayoutManager(layoutManager);
        this.waveList.setRefreshProgressStyle(22); // 设置下拉刷新样式
        this.waveList.setLoadingMoreProgressStyle(7); // 设置上拉加载样式
        this.waveList.getDefaultRefreshHeaderView().setRefreshTimeVisible(true); // 设置刷新时间显示
        this.waveList.setLimitNumberToCallLoadMore(2); // 设置预加载
        // Pull-down reloads the container's current page, while scrolling near the end asks for
        // the page after it, so paging position is tracked only by waveData.
        this.waveList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                waveData.setRefreshing(true);
                loadWaves(waveData.getCurrent(), waveData.getSize());
            }

            @Override
            public void onLoadMore() {
                loadWaves(waveData.getCurrent() + 1, waveData.getSize());
            }
        });
        waveAdapter = new RankWaveAdapter(this, this.waveData.getData(), this.itemListener);
        this.waveList.setAdapter(this.waveAdapter);
        // Called last so that the layout manager, listener and adapter are all in place when the
        // refresh starts the first load.
        this.waveList.refresh();
    }

    /**
     * Each call builds a new subscriber around pageCallback, bound to this activity's lifecycle,
     * with false passed as the wrapper's second argument.
     */
    public final void loadWaves(int page, int size) {
        ProgressSubscriberWrapper<Page<RankWaveDataBean>> pageSubscriber = new ProgressSubscriberWrapper<>(this,
                false, pageCallback, this.getLifecycle());
        ApiClient.getInstance().getFavWaves(page, size).subscribe(pageSubscriber);
    }

    /**
     * Built as a field initializer during construction, so it is already non-null when
     * initRecyclerView hands it to the adapter in onCreate.
     */
    public final RankWaveAdapter.RankWaveActionListener itemListener = new RankWaveAdapter.RankWaveActionListener() {
        @Override
        public void onLikeClick(int waveAdapterPos) {
            // The bean and position are captured at click time, and the success handler later
            // updates that same bean.
            RankWaveDataBean rankData = waveData.getData().get(waveAdapterPos);
            SubscriberCallback<Object> subscriber = new SubscriberCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // The request sent the inverse of the old state, so on success the flag is
                    // flipped and the count moved by one; for example, liked with 5 likes becomes
                    // not liked with 4.
                    boolean liked = rankData.isLiked();
                    rankData.setLiked(!liked);
                    int likeCount = rankData.getLikeCount();
                    likeCount = liked ? likeCount - 1 : likeCount + 1;
                    rankData.setLikeCount(likeCount);
                    waveList.notifyItemChanged(waveAdapterPos);
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable error) {
                    // Only ApiException failures are handled; any other error leaves the row
                    // unchanged and shows nothing.
                    if (error instanceof ApiException) {
                        ApiException apiError = (ApiException) error;
                        apiError.handleError();
                    }
                }
            };
            ProgressSubscriberWrapper<Object> localSubscriber = new ProgressSubscriberWrapper<>(MyFavWaveActivity.this,
                    false, subscriber, getLifecycle());
            ApiClient.getInstance().likeWave(rankData.getUserWaveId(), !rankData.isLiked())
                    .subscribe(localSubscriber);
        }

        @Override
        public void onFavClick(int waveAdapterPos) {
            RankWaveDataBean rankData = waveData.getData().get(waveAdapterPos);
            SubscriberCallback<Object> subscriber = new SubscriberCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // The old value picks the toast: a row that was favorited reports
                    // unfav_success, otherwise fav_success.
                    boolean faved = rankData.isFaved();
                    rankData.setFaved(!faved);
                    waveList.notifyItemChanged(waveAdapterPos);
                    ToastUtils.showShortToastById(faved ? R.string.unfav_success : R.string.fav_success);
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable error) {
                    if (error instanceof ApiException) {
                        ApiException apiError = (ApiException) error;
                        apiError.handleError();
                    }
                }
            };
            ProgressSubscriberWrapper<Object> progressSubscriber = new ProgressSubscriberWrapper<>(MyFavWaveActivity.this,
                    false, subscriber, getLifecycle());
            ApiClient.getInstance().favWave(rankData.getUserWaveId(), !rankData.isFaved())
                    .subscribe(progressSubscriber);
        }

        @Override
        public void onAvatarClick(int waveAdapterPos) {
            RankWaveDataBean rankData = waveData.getData().get(waveAdapterPos);
            AppHelper.openUserProfile(MyFavWaveActivity.this, rankData.getUserId());
        }

        @Override
        public void onToyClick(int waveAdapterPos) {
            RankWaveDataBean rankData = waveData.getData().get(waveAdapterPos);
            String deviceModel = rankData.getModel();
            Intent intent = new Intent(MyFavWaveActivity.this, ProductDetailActivity.class);
            intent.putExtra("extra.device.model", deviceModel);
            startActivity(intent);
        }

        @Override
        public void onWaveClick(int waveAdapterPos) {
            RankWaveDataBean rankWaveData = waveData.getData().get(waveAdapterPos);
            AppHelper.openWavePlayback(MyFavWaveActivity.this, rankWaveData.getOssPath(), rankWaveData.getUserWaveId(),
                    rankWaveData.getDuration(), rankWaveData.getModel());
        }
    };

    /**
     * Receives every page load, both refresh and load-more, and passes total, current and size to
     * the container so hasMore can decide when paging stops.
     */
    public SubscriberCallback<Page<RankWaveDataBean>> pageCallback = new SubscriberCallback<Page<RankWaveDataBean>>() {
        @Override
        public void onSuccess(Page<RankWaveDataBean> result) {
            List<RankWaveDataBean> userWaveList = result.getRecords();

            waveData.update(userWaveList, result.getTotal(), result.getCurrent(), result.getSize());

            // The whole list is redrawn because update may have replaced or appended rows.
            waveAdapter.notifyDataSetChanged();
            if (waveList != null) {
                waveList.refreshComplete();
            }
            // Once the container reports no further pages, load-more is switched off for the list.
            if (!waveData.hasMore()) {
                waveList.setNoMore(true);
            }
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            // A failed load still checks hasMore, so the list stops offering load-more when the
            // container already holds every page.
            if (!waveData.hasMore()) {
                waveList.setNoMore(true);
            }

            if (error instanceof ApiException) {
                ApiException apiError = (ApiException) error;
                apiError.handleError();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field affects only later loadWaves calls; subscribers created earlier keep
        // the callback object they were given.
        this.pageCallback = null;
    }
}

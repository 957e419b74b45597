/*
 * Shows a paged, pull-to-refresh list of one user's waves and lets the viewer like, play, delete,
 * favorite or share each one. onCreate reads the user id from the intent, then setupWaveList binds
 * an XRecyclerView to an adapter over waveData's list and starts the first load. Refresh and
 * load-more both go through loadPage, whose responses land in waveListCallback. Item buttons reach
 * waveItemListener, and the more button opens a WaveMoreActionPopup whose choices come back to
 * waveMenuListener. Each server action is sent first, and the local bean and its row change only
 * in the success callback, addressed by the adapter position captured when the action began.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.UserSession;
import app.action.AppHelper;
import app.ui.adapter.PageDataBeanContainer;
import app.client.core.adapter.WaveListAdapter;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.popup.WaveMoreActionPopup;
import app.util2.TimeFormatUtils;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserWaveDataBean;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

import java.util.Date;
import java.util.Locale;

public class UserWaveActivity extends BaseActivity {
    /**
     * Holds the most recently opened menu so onShare can dismiss it before showing the block
     * popup; it stays null until openWaveMenu runs once.
     */
    public WaveMoreActionPopup waveMenuPopup;

    public XRecyclerView waveList;
    /**
     * Paging state and the backing list; the adapter and every position lookup in this class index
     * into the list returned by getData.
     */
    public PageDataBeanContainer<UserWaveDataBean> waveData;
    public WaveListAdapter waveAdapter;

    public final WaveListAdapter.WaveItemListener waveItemListener = new WaveListAdapter.WaveItemListener() {
        @Override
        public void onLike(final int position) {
            // The bean is captured now, so the success callback flips this same object even if it
            // runs later.
            final UserWaveDataBean wave = waveData.getData().get(position);
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(UserWaveActivity.this, false,
                    new SubscriberCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            boolean liked = wave.isLiked();
                            wave.setLiked(!liked);
                            int likeCount = wave.getLikeCount();
                            // The request asked for the opposite of the old state, so on success
                            // the flag is inverted and the count moves by one, e.g. liked with 5
                            // likes becomes not liked with 4.
                            wave.setLikeCount(liked ? likeCount - 1 : likeCount + 1);
                            // 刷新该条目
                            waveList.notifyItemChanged(position);
                        }

                        @Override
                        public void onFailure(HttpFailedReason errorType, Throwable e) {
                            if (e instanceof ApiException) {
                                ((ApiException) e).showError();
                            }
                        }
                    },
                    getLifecycle());
            // The argument is the target state, not the current one; the bean itself is untouched
            // until the server confirms.
            ApiClient.getInstance().likeWave(wave.getUserWaveId(), !wave.isLiked()).subscribe(wrapper);
        }

        @Override
        public void onPlay(int position) {
            UserWaveDataBean wave = waveData.getData().get(position);
            AppHelper.openWavePlayback(UserWaveActivity.this, wave.getOssPath(), wave.getUserWaveId(), wave.getDuration(), wave.getModel());
        }

        @Override
        public void onMore(int position) {
            // Only the position is passed; openWaveMenu looks the bean up again from waveData.
            openWaveMenu(position);
        }
    };

    public final WaveMoreActionPopup.WaveActionListener waveMenuListener = new WaveMoreActionPopup.WaveActionListener() {
        @Override
        public void onDelete(final UserWaveDataBean wave, final int position) {
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(UserWaveActivity.this, true,
                    new SubscriberCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            // Removal is by index, so the position must still match the item the
                            // menu was opened for when the response arrives.
                            waveData.getData().remove(position);
                            // 移除该条目
                            waveList.notifyItemRemoved(waveData.getData(), position);
                        }

                        @Override
                        public void onFailure(HttpFailedReason errorType, Throwable e) {
                            if (e instanceof ApiException) {
                                ((ApiException) e).showError();
                            }
                        }
                    },
                    getLifecycle());
            ApiClient.getInstance().deleteWave(wave.getUserWaveId()).subscribe(wrapper);
        }

        @Override
        public void onFavorite(final UserWaveDataBean wave, final int position) {
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(UserWaveActivity.this, false,
                    new SubscriberCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            // The new state is derived on success as the inverse of the current
                            // flag, matching the value sent in the request below, and it picks
                            // which toast to show.
                            boolean faved = !wave.isFaved();
                            wave.setFaved(faved);
                            waveList.notifyItemChanged(position);
                            ToastUtils.showShortToastById(faved ? R.string.fav_success : R.string.unfav_success);
                        }

                        @Override
                        public void onFailure(HttpFailedReason errorType, Throwable e) {
                            if (e instanceof ApiException) {
                                ((ApiException) e).showError();
                            }
                        }
                    },
                    getLifecycle());
            ApiClient.getInstance().favoriteWave(wave.getUserWaveId(), !wave.isFaved()).subscribe(wrapper);
        }

        @Override
        public void onShare(UserWaveDataBean wave, final int position) {
            // If the session holds a block entry for wave publishing, the share request is never
            // sent; the menu is closed and the block popup shown instead. onCreate asks AppHelper
            // to load this action type.
            UserBlockActionResult userBlockAction = UserSession.getBlockAction(UserBlockAction.WAVE_PUBLISH);
            if (userBlockAction != null) {
                if (waveMenuPopup != null){
                    waveMenuPopup.dismiss();
                }
                AppHelper.showBlockActionPopup(UserWaveActivity.this,userBlockAction,null);
                return;
            }
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(UserWaveActivity.this, true,
                    new SubscriberCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            // Re-reads the bean from the list by position, shadowing the wave
                            // parameter, then marks it published with the current time formatted
                            // by TimeFormatUtils.
                            UserWaveDataBean wave = waveData.getData().get(position);
                            wave.setPublished(true);
                            wave.setPublishTime(TimeFormatUtils.formatDateTime(new Date()));
                            waveList.notifyItemChanged(position);
                            ToastUtils.showShortToastById(R.string.share_success);
                        }

                        @Override
                        public void onFailure(HttpFailedReason errorType, Throwable e) {
                            if (e instanceof ApiException) {
                                ((ApiException) e).showError();
                            }
                        }
                    },
                    getLifecycle());
            ApiClient.getInstance().publishWaveById(wave.getUserWaveId()).subscribe(wrapper);
        }
    };

    public String userId;
    public boolean isSelf;

    /**
     * One callback shared by every page request; failure and success both end the refresh
     * indicator so the header or footer does not keep spinning.
     */
    public SubscriberCallback<Page<UserWaveDataBean>> waveListCallback = new SubscriberCallback<Page<UserWaveDataBean>>() {
        @Override
        public void onFailure(HttpFailedReason errorType, Throwable e) {
            // 结束刷新状态
            waveList.refreshComplete();
            if (e instanceof ApiException) {
                ((ApiException) e).showError();
            }
        }

        @Override
        public void onSuccess(Page<UserWaveDataBean> data) {
            // Stores the page's records along with total, current page and page size; hasMore
            // below is judged from these values.
            waveData.update(data.getRecords(), data.getTotal(), data.getCurrent(), data.getSize());
            waveAdapter.notifyDataSetChanged();
            if (waveList != null) {
                waveList.refreshComplete();
            }
            // Once waveData reports no further pages, the list stops offering load-more.
            if (!waveData.hasMore()) {
                waveList.setNoMore(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_wave);
        // Created before the user id check, so the paging values exist before setupWaveList reads
        // getCurrent and getSize.
        waveData = new PageDataBeanContainer<>(1, 20);
        userId = getIntent().getStringExtra("extra.user_id");
        // Without a user id there is nothing to query, so the activity closes before any view or
        // request is set up.
        if (userId == null) {
            finish();
            return;
        }
        // Viewing one's own list picks the my_wave title and is passed to the adapter as isSelf.
        isSelf = userId.equals(UserSession.getUserId());

        waveList = findViewById(R.id.wave_list);

        TitleBar titleBar = findViewById(R.id.title_bar);
        if (isSelf) {
            titleBar.setTitle(R.string.my_wave);
        } else {
            // Other users' lists use the user_wave pattern filled with the nickname passed in the
            // intent.
            String nickname = getIntent().getStringExtra("extra.user_nickname");
            String formatPattern = getString(R.string.user_wave);
            String title = String.format(Locale.getDefault(),formatPattern, nickname);
            titleBar.setTitle(title);
        }

        // Lets ImmersionBar fit the status bar area around the title bar and colors the navigation
        // bar.
        ImmersionBar.with(this)
                .titleBar(titleBar,false)
                .navigationBarColor(R.color.colorPrimary)
                .autoNavigationBarDarkModeEnable(true,0)
                .init();

        // Needs waveList and isSelf already set, since the adapter is built from both and the
        // first refresh starts here.
        setupWaveList();

        AppHelper.loadBlockAction(this,UserBlockAction.WAVE_PUBLISH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 删除包含的内部类对象
        waveListCallback = null;

    }

    /**
     * Each call wraps the shared waveListCallback in a new lifecycle-bound wrapper; the user id
     * comes from the field set in onCreate.
     */
    public final void loadPage(int page, int pageSize) {
        ProgressSubscriberWrapper<Page<UserWaveDataBean>> wrapper = new ProgressSubscriberWrapper<>(this, false, waveListCallback, getLifecycle());
        ApiClient.getInstance().getUserWaves(userId, page, pageSize).subscribe(wrapper);
    }

    public final void setupWaveList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        waveList.setLayoutManager(layoutManager);

        // These style codes are passed straight to XRecyclerView for the refresh and load-more
        // indicators.
        waveList.setRefreshProgressStyle(22);
        waveList.setLoadingMoreProgressStyle(7);

        ArrowRefreshHeader headerView = waveList.getDefaultRefreshHeaderView();
        headerView.setRefreshTimeVisible(true);

        // Sets the count XRecyclerView uses to decide when to call onLoadMore.
        waveList.setLimitNumberToCallLoadMore(2);

        waveList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh requests the page that waveData currently holds, marking the container
                // as refreshing first.
                waveData.setRefreshing(true);
                loadPage(waveData.getCurrent(), waveData.getSize());
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page at the same size, e.g. current 1 with size 20
                // requests page 2 of 20.
                loadPage(waveData.getCurrent() + 1, waveData.getSize());
            }
        });

        // The adapter gets the same list object that waveData.getData returns, so the row
        // callbacks and the adapter read the same items.
        waveAdapter = new WaveListAdapter(this, isSelf, waveData.getData(), waveItemListener);
        waveList.setAdapter(waveAdapter);
        // 开始首次刷新
        waveList.refresh();
    }

    /**
     * Builds a new popup on every call for the wave at this position and keeps it in
     * waveMenuPopup; it is shown at the bottom of the window's content view.
     */
    public final void openWaveMenu(int position) {
        UserWaveDataBean wave = waveData.getData().get(position);
        waveMenuPopup = new WaveMoreActionPopup(UserWaveActivity.this, wave, position, waveMenuListener);
        waveMenuPopup.showAtLocation((android.view.View) getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.BOTTOM, -1, -1);
    }
}

/*
 * Home play screen: a vertical, paged ranking of waves with pull-to-refresh, topped by a header
 * with banners, a device battery ring and a connect-timeout tip. onCreateView creates waveList and
 * wires the list, whose first refresh loads page 1. It also builds the header, which loads banners
 * and the toy-picture setting. Requests go through a ProgressSubscriberWrapper bound to the
 * lifecycle and report to callback fields. Wave actions map the tapped row into waveList's data
 * and then call the API or open screens. While the view exists, EventBus events update the battery
 * ring and tip and, on reconnect, reload the list and banners.
 */
package app.finding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ui.BaseFragment;
import app.api.ApiClient;
import app.action.AppHelper;
import app.callback.SubscriberCallback;
import app.core.UserSession;
import app.popup.PlayMorePopup;
import app.popup.ShowProductPopup;
import app.state.BleDeviceConnectTimeoutEvent;
import app.state.NetworkStatusEvent;
import app.ui.adapter.BannerAdapter;
import app.ui.adapter.PageDataBeanContainer;
import app.ui.adapter.RankWaveAdapter;
import app.util2.ClickUtils;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.BleDeviceConnectedActivity;
import com.britenix.ekou.activity.BleDeviceNotConnectActivity;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;
import com.britenix.ekou.activity.ProductDetailActivity;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.ActivityBean;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.RankWaveDataBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.CustomCircleProgressBar;
import com.zhpan.bannerview.BannerViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class MainPlayFragment extends BaseFragment {
    public Context context;
    /**
     * Holds the most recent popup, a PlayMorePopup or a ShowProductPopup; each new popup replaces
     * the reference.
     */
    public PopupWindow popupWindow;
    public BannerViewPager<ActivityBean> bannerPager;
    public BannerAdapter bannerAdapter;
    public XRecyclerView recyclerView;
    public CustomCircleProgressBar batteryProgress;
    /**
     * Paging state plus the item list the adapter is built on; callbacks update it and then notify
     * the list.
     */
    public PageDataBeanContainer<RankWaveDataBean> waveList;
    public RankWaveAdapter waveAdapter;
    /**
     * Shown by the connect-timeout event; hidden by its own button or by a first-time device info
     * result.
     */
    public View timeoutTip;

    public final View.OnClickListener playMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fast repeat taps on the same view id are dropped, so the popup is not opened twice.
            if (ClickUtils.isFastClick(v.getId())) return;
            showMorePopup();
        }
    };

    public SubscriberCallback<Page<ActivityBean>> bannerCallback = new SubscriberCallback<Page<ActivityBean>>() {
        @Override
        public void onSuccess(@NonNull Page<ActivityBean> result) {
            List<ActivityBean> data = result.getRecords();
            // The banner is configured and created on every success, including reloads from
            // onNetworkStatusEvent, before refreshData swaps in the records.
            AppHelper.setBannerAspectRatio(bannerPager, 0.44003242f);
            bannerPager.setLifecycleRegistry(getLifecycle());
            bannerPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_10));
            bannerPager.setIndicatorSliderColor(-3684409, getResources().getColor(R.color.colorPrimary));
            bannerPager.setIndicatorSlideMode(4);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.create();
            bannerPager.refreshData(data);
        }

        // Failures are ignored, and the banner keeps whatever it showed.
        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
        }
    };

    public SubscriberCallback<String> toyPicCallback = new SubscriberCallback<String>() {
        @Override
        public void onSuccess(@NonNull String result) {
            boolean evaluation;
            try {
                // parseBoolean gives true only for "true" in any letter case; any other text, or
                // null, gives false.
                evaluation = Boolean.parseBoolean(result);
            } catch (Exception e) {
                e.printStackTrace();
                evaluation = true;
            }
            UserSession.setShowToyPic(evaluation);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
        }
    };

    public final RankWaveAdapter.RankWaveActionListener waveActionListener = new RankWaveAdapter.RankWaveActionListener() {
        @Override
        public void onWaveClick(int position) {
            RankWaveDataBean wave = waveList.getData().get(position);
            AppHelper.openWavePlayback((BaseActivity) context, wave.getOssPath(), wave.getUserWaveId(), wave.getDuration(), wave.getModel());
        }

        @Override
        public void onLikeClick(final int position) {
            // The wave object is captured here, so the later success handler updates this exact
            // item.
            final RankWaveDataBean wave = waveList.getData().get(position);

            SubscriberCallback likeCallback = new SubscriberCallback<Object>() {
                @Override
                public void onSuccess(@NonNull Object result) {

                    // The request below sent the opposite of the current state, so on success the
                    // local flag flips and the count moves by one. Liked with 5 becomes unliked
                    // with 4; unliked with 5 becomes liked with 6.
                    boolean isLiked = wave.isLiked();
                    wave.setLiked(!isLiked);
                    int likeCount = wave.getLikeCount();
                    wave.setLikeCount(isLiked ? likeCount - 1 : likeCount + 1);
                    recyclerView.notifyItemChanged(position);
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable e) {
                    // Only ApiException failures are reported; on any failure the item keeps its
                    // state because the success branch never runs.
                    if (e instanceof ApiException) {
                        ((ApiException) e).handleError();
                    }
                }
            };
            ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(context, false, likeCallback, getLifecycle());

            ApiClient.getInstance().likeWave(wave.getUserWaveId(), !wave.isLiked()).subscribe(wrapper);
        }

        @Override
        public void onFavClick(final int position) {
            final RankWaveDataBean wave = waveList.getData().get(position);

            SubscriberCallback faveCallback = new SubscriberCallback<Object>() {
                @Override
                public void onSuccess(@NonNull Object result) {

                    // Same pattern as likes: the server was sent !isFaved, success toggles the
                    // flag locally, and the toast reads the new state.
                    boolean isFaved = wave.isFaved();
                    wave.setFaved(!isFaved);
                    recyclerView.notifyItemChanged(position);
                    ToastUtils.showShortToastById(wave.isFaved() ? R.string.fav_success : R.string.unfav_success);
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable e) {
                    if (e instanceof ApiException) {
                        ((ApiException) e).handleError();
                    }
                }
            };
            ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(context, false, faveCallback, getLifecycle());

            ApiClient.getInstance().favoriteWave(wave.getUserWaveId(), !wave.isFaved()).subscribe(wrapper);
        }

        @Override
        public void onToyClick(int position) {
            RankWaveDataBean wave = waveList.getData().get(position);
            // The wave's model string is passed to ProductDetailActivity under extra.device.model.
            String model = wave.getModel();
            Intent intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("extra.device.model", model);
            startActivity(intent);
        }

        @Override
        public void onAvatarClick(int position) {
            RankWaveDataBean wave = waveList.getData().get(position);
            AppHelper.openUserProfile(context, wave.getUserId());
        }
    };

    public SubscriberCallback<Page<RankWaveDataBean>> waveListCallback = new SubscriberCallback<Page<RankWaveDataBean>>() {
        @Override
        public void onSuccess(@NonNull Page<RankWaveDataBean> result) {
            // The records and paging fields from the response go to waveList, and then the adapter
            // is told that its whole data set changed.
            waveList.update(result.getRecords(), result.getTotal(), result.getCurrent(), result.getSize());
            waveAdapter.notifyDataSetChanged();

            // Ends the pull-to-refresh or load-more spinner for this request.
            if (recyclerView != null) {
                recyclerView.refreshComplete();
            }
            // Once waveList reports no further pages, load-more is switched off.
            if (!waveList.hasMore()) {
                recyclerView.setNoMore(true);
            }
        }


        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            // The spinner is ended on failure too, so a failed refresh or load-more does not leave
            // the list stuck loading.
            if (recyclerView != null) {
                recyclerView.refreshComplete();
            }
            if (!waveList.hasMore()) {
                recyclerView.setNoMore(true);
            }
            if (e instanceof ApiException) {
                ((ApiException) e).handleError();
            }
        }
    };

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.color_main_menu)
                .autoNavigationBarDarkModeEnable(true, 0f)
                .init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_play_fragment, null);
        recyclerView = v.findViewById(R.id.rank_wave_list);
        ImageView morePlayBtn = v.findViewById(R.id.btn_play_more);

        // Created before setupRecyclerView because the adapter binds to its data list and the
        // refresh there reads its page and size right away. It starts at page 1 with 20 per page.
        waveList = new PageDataBeanContainer<>(1, 20);
        setupRecyclerView();
        // Must follow setupRecyclerView, which gives the header a recyclerView to attach to; it
        // also assigns batteryProgress, which is used just below.
        setupHeader(getActivity());

        morePlayBtn.setOnClickListener(playMoreClickListener);

        // The ring shows loading until a DeviceInfoResult arrives.
        batteryProgress.setLoading(true);
        // 点击电量显示区域时，打开设备卡页面
        batteryProgress.setOnClickListener(this::openBleDevice);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering pairs with the registration in onViewCreated, so device and network events
        // stop once the view is gone.
        batteryProgress.setLoading(true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are nulled only once the fragment is gone, not with the view, so a view made
        // again still loads through loadWavePage, loadBanners and loadToyPicSetting.
        this.bannerCallback = null;
        this.waveListCallback = null;
        this.toyPicCallback = null;
    }

    private void openBleDevice(View v) {
        // isDeviceNotConnected picks which device screen opens.
        Intent intent = batteryProgress.isDeviceNotConnected()
                ? new Intent(context, BleDeviceNotConnectActivity.class)
                : new Intent(context, BleDeviceConnectedActivity.class);

        context.startActivity(intent);
    }

    public final void loadWavePage(int page, int size) {
        // Both refresh and load-more requests report to the same waveListCallback.
        ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(context, false, waveListCallback, getLifecycle());
        ApiClient.getInstance().getWaveRank(page, size).subscribe(wrapper);
    }

    public final void loadToyPicSetting() {
        ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(context, false, toyPicCallback, getLifecycle());
        // The reply is parsed in toyPicCallback and stored with UserSession.setShowToyPic.
        ApiClient.getInstance().getProperty("show-toy-pic", "false").subscribe(wrapper);
    }

    public final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // 预加载剩余条目数
        recyclerView.setLimitNumberToCallLoadMore(2);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                waveList.setRefreshing(true);
                // Setting the refreshing flag rewinds waveList to its first page, so refresh
                // requests page 1. Load-more asks for the page after the current one, so current
                // 3 with size 20 gives page 4.
                loadWavePage(waveList.getCurrent(), waveList.getSize());
            }

            @Override
            public void onLoadMore() {
                // 上拉加载更多
                loadWavePage(waveList.getCurrent() + 1, waveList.getSize());
            }
        });

        // Action positions from waveActionListener index into waveList.getData(), the list handed
        // to the adapter here.
        waveAdapter = new RankWaveAdapter(getActivity(), waveList.getData(), waveActionListener);
        recyclerView.setAdapter(waveAdapter);
        // refresh() fires the onRefresh above, which makes the first page request; there is no
        // separate initial load.
        recyclerView.refresh();
    }

    public final void setupHeader(Activity a) {
        // 添加 banner view
        View headerView = LayoutInflater.from(a).inflate(R.layout.main_play_fragment_header, a.findViewById(android.R.id.content), false);
        bannerPager = headerView.findViewById(R.id.app_banner);
        this.bannerAdapter = new BannerAdapter(a);

        // 显示电量
        batteryProgress = headerView.findViewById(R.id.device_battery);
        timeoutTip = headerView.findViewById(R.id.device_connect_timeout_tip);
        Button tipButton = headerView.findViewById(R.id.device_not_found_tip_button);

        recyclerView.addHeaderView(headerView);

        tipButton.setOnClickListener((button) -> hideTimeoutTip(button));

        // Banners and the toy-picture setting load on every view creation; only banners reload on
        // reconnect.
        loadBanners();
        loadToyPicSetting();
    }

    private void hideTimeoutTip(View v) {
        timeoutTip.setVisibility(View.GONE);
    }

    public final void loadBanners() {
        ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(context, false, bannerCallback, getLifecycle());
        ApiClient.getInstance()
                .getActivities(0, 20, 0)
                .subscribe(wrapper);
    }

    public final void showMorePopup() {
        // A new popup is built on every call. Its play action starts GameHyperLinksPlayerActivity
        // and then dismisses the popup.
        popupWindow = new PlayMorePopup(getContext(), new PlayMorePopup.PlayHyperlinkListener() {
            @Override
            public void onPlayHyperlink() {
                Intent intent = new Intent(context, GameHyperLinksPlayerActivity.class);
                context.startActivity(intent);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.showAtLocation(this.getView(), Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectTimeoutEvent(BleDeviceConnectTimeoutEvent event) {
        // Stays visible until its button is tapped or a first-time DeviceInfoResult arrives.
        timeoutTip.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoResult(DeviceInfoResult deviceInfoResult) {
        // 首次连接设备时显示产品弹窗
        if (deviceInfoResult.isFirstTime()) {
            // Only a first-time result clears the tip and shows the product popup.
            timeoutTip.setVisibility(View.GONE);
            popupWindow = new ShowProductPopup(context);
            popupWindow.showAtLocation(this.getView(), Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Every result, first-time or not, sets the battery level and ends the loading state.
        batteryProgress.setProgress(deviceInfoResult.getElectricityQuantity());
        batteryProgress.setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisConnectDeviceResult(DisConnectDeviceResult disConnectDeviceResult) {
        // A disconnect puts the ring back into loading until the next DeviceInfoResult.
        batteryProgress.setLoading(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusEvent(NetworkStatusEvent event) {
        // Only a connected event triggers a reload, and a disconnected one is ignored.
        if (!event.isConnected()) return;
        // reload data
        recyclerView.refresh();
        // The refresh above goes through onRefresh to page 1; the toy-picture setting is not
        // reloaded here.
        loadBanners();
    }
}

/*
 * Shows duration records for one toy model at a time, with a horizontal carousel for choosing the
 * model. The pull-to-refresh list and the carousel share selectedModel. Picking a toy stores its
 * model and calls recordList.refresh, and the refresh listener then asks the API for records of
 * that model. pageCallback feeds each result page into the paginator that backs the adapter, then
 * ends the refresh animation. Two buttons open other screens of the app.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.net.api.ApiService;
import app.toy.ToyModelRegistry;
import app.carousel.transform.ScaleTransformer;
import app.ui.adapter.PageDataBeanContainer;
import app.ui.adapter.DurationRecordAdapter;
import app.ui.adapter.ToyAdapter;
import app.callback.SubscriberCallback;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.DurationRecord;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

import java.util.List;

public class DurationRecordActivity extends BaseActivity {
    /**
     * Holds the record list shown by recordAdapter, plus the current page number and page size
     * used for each request.
     */
    public PageDataBeanContainer<DurationRecord> paginator;
    public DurationRecordAdapter recordAdapter;
    public TitleBar titleBar;
    public XRecyclerView recordList;
    public DiscreteScrollView toySelector;
    public List<ToyModel> toys;
    /**
     * The model name sent with every record request; the carousel's current item overwrites it.
     */
    public String selectedModel;

    public final SubscriberCallback<Page<DurationRecord>> pageCallback = new SubscriberCallback<Page<DurationRecord>>() {
        @Override
        public void onSuccess(Page<DurationRecord> result) {
            // The paginator is updated before notifyDataSetChanged, so the adapter redraws from
            // the new records.
            paginator.update(result.getRecords(), result.getTotal(), result.getCurrent(), result.getSize());
            recordAdapter.notifyDataSetChanged();

            if (recordList != null) {
                recordList.refreshComplete();
                // hasMore is derived from the page's total, current and size, and decides whether
                // the list shows its no-more footer.
                recordList.setNoMore(!paginator.hasMore());
            }
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            // The refresh animation is stopped on failure too, or the header would stay in its
            // loading state.
            if (recordList != null) {
                recordList.refreshComplete();
            }

            if (e instanceof ApiException) {
                ApiException exception = (ApiException) e;
                exception.handle();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration_record);
        recordList = findViewById(R.id.list);
        toySelector = findViewById(R.id.toy_selector);
        titleBar = findViewById(R.id.title_bar);

        // Starts at page 1 with 100 records per page, and these values feed the first refresh
        // request.
        paginator = new PageDataBeanContainer<DurationRecord>(1, 100);

        findViewById(R.id.btn_higher_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openHomeFragment(DurationRecordActivity.this);
            }
        });

        findViewById(R.id.btn_duration_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFindingPage(DurationRecordActivity.this, 1);
            }
        });

        toys = ToyModelRegistry.getAllModels();
        // The first toy's model is the starting filter, so the registry must return at least one
        // model.
        selectedModel = toys.get(0).getModel();
        // The carousel is built before the list, but the list's own refresh at the end of
        // setupRecordList triggers the first load.
        setupToySelector();
        setupRecordList();

        ImmersionBar.with(this)
                .titleBar(titleBar, false)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .navigationBarColor("#FFFFFF")
                .navigationBarDarkIcon(true)
                .init();
    }

    public final void requestRecords(long page, long size) {
        // false is passed here where the profile screens pass true, as the progress wrapper's
        // second flag; list feedback comes from the refresh header.
        ProgressSubscriberWrapper<Page<DurationRecord>> wrapper = new ProgressSubscriberWrapper<>(this, false, pageCallback, getLifecycle());
        ApiService.getInstance().getDurationRecords(selectedModel, page, size).subscribe(wrapper);
    }

    public final void setupRecordList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(mLayoutManager);

        recordList.setRefreshProgressStyle(22);
        recordList.setLoadingMoreProgressStyle(7);
        recordList.getDefaultRefreshHeaderView().setHeaderTextDarkFont(true);
        recordList.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // With loading more off, onLoadMore is not triggered by scrolling, so records come only
        // through refresh of the current page.
        recordList.setLoadingMoreEnabled(false);

        recordList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The flag tells the paginator whether the coming page is a refresh of the current
                // page or the next page (onLoadMore passes false).
                paginator.setRefreshing(true);
                requestRecords(paginator.getCurrent(), paginator.getSize());
            }
            @Override
            public void onLoadMore() {
                paginator.setRefreshing(false);
                requestRecords(paginator.getCurrent() + 1, paginator.getSize());
            }
        });

        // The adapter shares the paginator's list, so an item position indexes the same records
        // that onItemClick reads back.
        recordAdapter = new DurationRecordAdapter(this, paginator.getData(), new DurationRecordAdapter.OnRecordItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DurationRecord record = paginator.getData().get(position);
                AppUtils.openUserProfileByLoveId(DurationRecordActivity.this, record.getLoveId());
            }
        });
        recordList.setAdapter(recordAdapter);
        // Shows the refresh header and runs onRefresh, which sends the first request.
        recordList.refresh();
    }

    public final void setupToySelector() {
        ToyAdapter adapter = new ToyAdapter(this, toys);
        toySelector.setAdapter(adapter);
        toySelector.setOrientation(Orientation.HORIZONTAL);
        // Extra off-screen items are laid out so neighbouring toys stay visible beside the centred
        // one.
        toySelector.setOffscreenItems(40);
        ScaleTransformer.Builder transformerBuilder = new ScaleTransformer.Builder();
        transformerBuilder.setMaxScale(1.0f);
        // Side items shrink down to 70% of full size, scaled about the bottom centre, while the
        // centred item stays at full size.
        transformerBuilder.setMinScale(0.7f);
        transformerBuilder.setPivotX(Pivot.X.CENTER);
        transformerBuilder.setPivotY(Pivot.Y.BOTTOM);
        toySelector.setItemTransformer(transformerBuilder.build());
        toySelector.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                          @Override
                          public void onCurrentItemChanged(RecyclerView.ViewHolder holder, int position) {
                              // No holder means there is no view to update, so the model and the
                              // list are left unchanged.
                              if (holder == null) {
                                  return;
                              }
                              holder.itemView.setAlpha(1.0f);
                              ToyModel toy = toys.get(position);
                              selectedModel = toy.getModel();

                              // Changing toy reloads through the refresh listener, which sends
                              // selectedModel with the current page and size.
                              recordList.refresh();
                          }
                      }
        );
        toySelector.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScroll(float currentItemOffset, RecyclerView.ViewHolder current, RecyclerView.ViewHolder next) {
            }

            @Override
            public void onScrollStart(RecyclerView.ViewHolder currentHolder, int currentPosition) {
                // Items fade to 40% while the carousel moves; onCurrentItemChanged brings the
                // settled item back to full opacity.
                currentHolder.itemView.setAlpha(0.4f);
            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder holder, int adapterPosition) {
                holder.itemView.setAlpha(0.4f);
            }
        });

    }
}

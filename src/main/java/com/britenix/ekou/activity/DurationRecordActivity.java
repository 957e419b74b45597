package com.britenix.ekou.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.net.api.ApiService;
import app.toy.ToyModelRegistry;
import app.shared.common.list.PagedDataHolder;
import app.shared.common.list.RecordAdapter;
import app.shared.common.list.ToySelectorAdapter;
import app.shared.common.callback.SubscriberCallback;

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

/**
 * Lists duration records for the toy model picked in the horizontal selector. A new pick clears
 * nothing itself and relies on the list call at the end of the selection callback.
 */
public class DurationRecordActivity extends BaseActivity {
    public PagedDataHolder<DurationRecord> paginator;
    public RecordAdapter recordAdapter;
    public TitleBar titleBar;
    public XRecyclerView recordList;
    public DiscreteScrollView toySelector;
    public List<ToyModel> toys;
    public String selectedModel;

    public final SubscriberCallback<Page<DurationRecord>> pageCallback = new SubscriberCallback<Page<DurationRecord>>() {
        @Override
        public void onSuccess(Page<DurationRecord> result) {
            // The paginator takes the page, total, current index and size from each result before
            // the adapter is told to redraw.
            paginator.setPageResult(result.getRecords(), result.getTotal(), result.getCurrent(), result.getSize());
            recordAdapter.notifyDataSetChanged();

            // The list field is checked before use because this callback can run whenever a
            // request finishes.
            if (recordList != null) {
                recordList.w();
                recordList.setNoMore(!paginator.hasMore());
            }
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            if (recordList != null) {
                recordList.w();
            }

            Throwable cause = e;
            if (cause instanceof ApiException) {
                ApiException exception = (ApiException) cause;
                exception.handle();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration_record);
        recordList = (XRecyclerView) findViewById(R.id.list);
        toySelector = (DiscreteScrollView) findViewById(R.id.toy_selector);
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        // Paging starts at page 1 with 100 records per page.
        paginator = new PagedDataHolder<DurationRecord>(1, 100);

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
        // The first registered model is the initial selection. An empty registry throws here.
        selectedModel = toys.get(0).getModel();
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
        ProgressSubscriberWrapper<Page<DurationRecord>> wrapper = new ProgressSubscriberWrapper<>(this, false, pageCallback, getLifecycle());
        // The request reads selectedModel when it is made, so it follows the latest pick.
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
        recordList.setLoadingMoreEnabled(false);

        recordList.setLoadingListener(new XRecyclerView.d_2() {
            @Override
            public void a() {
                // Requests the current page again.
                paginator.setLoading(true);
                requestRecords(paginator.getCurrentPage(), paginator.getPageSize());
            }
            @Override
            public void b() {
                paginator.setLoading(true);
                // Requests the page after the current one.
                requestRecords(paginator.getCurrentPage() + 1, paginator.getPageSize());
            }
        });

        recordAdapter = new RecordAdapter(this, paginator.getData(), new RecordAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(int position) {
                // position indexes the same list that was handed to the adapter.
                DurationRecord record = (DurationRecord) paginator.getData().get(position);
                AppUtils.openUserProfileByLoveId(DurationRecordActivity.this, record.getLoveId());
            }
        });
        recordList.setAdapter(recordAdapter);
        recordList.v();
    }

    public final void setupToySelector() {
        ToySelectorAdapter adapter = new ToySelectorAdapter(this, toys);
        toySelector.setAdapter(adapter);
        toySelector.setOrientation(Orientation.HORIZONTAL);
        // Keeps 40 items on each side laid out off screen.
        toySelector.setOffscreenItems(40);
        c.s.a.d.b_2.a transformerBuilder = new c.s.a.d.b_2.a();
        transformerBuilder.c(1.0f);
        transformerBuilder.d(0.7f);
        transformerBuilder.e(Pivot.X.CENTER);
        transformerBuilder.g(Pivot.Y.BOTTOM);
        toySelector.setItemTransformer(transformerBuilder.b());
        toySelector.j(new DiscreteScrollView.b_2<RecyclerView.ViewHolder>() {
                          @Override
                          public void a(RecyclerView.ViewHolder holder, int position) {
                              if (holder == null) {
                                  return;
                              }
                              // The selected item is drawn at full opacity, and the other listener
                              // dims items to 0.4.
                              holder.itemView.setAlpha(1.0f);
                              ToyModel toy = toys.get(position);
                              // selectedModel is updated before the list call, so the next request
                              // uses the new model.
                              selectedModel = toy.getModel();

                              recordList.v();
                          }
                      }
        );
        toySelector.k(new DiscreteScrollView.c_2<RecyclerView.ViewHolder>() {
            @Override
            public void a(float currentItemOffset, RecyclerView.ViewHolder current, RecyclerView.ViewHolder next) {
            }

            @Override
            public void b(RecyclerView.ViewHolder currentHolder, int currentPosition) {
                currentHolder.itemView.setAlpha(0.4f);
            }

            @Override
            public void c(RecyclerView.ViewHolder holder, int adapterPosition) {
                holder.itemView.setAlpha(0.4f);
            }
        });

    }
}

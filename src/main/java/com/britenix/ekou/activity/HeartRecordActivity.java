/*
 * Shows the user's heart records in a pull-to-refresh list, above three labels for the month's
 * hearts, the month's rank and the all-time total. onCreate binds the views and creates the paging
 * container, then initRecordList wires up the list. The refresh() call at the end of
 * initRecordList starts the first load through onRefresh, which requests the records page and the
 * summary together. Each response returns through its own callback field. The records callback
 * feeds the container and redraws the adapter, which shares the container's data list. The summary
 * callback fills the three labels.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.action.AppHelper;
import app.ui.adapter.HeartRecordAdapter;
import app.ui.adapter.PageDataBeanContainer;
import app.api.ApiClient;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.HeartRecord;
import com.britenix.ekou.common.response.HeartSummary;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

import app.callback.SubscriberCallback;

public class HeartRecordActivity extends BaseActivity {
    private TextView monthHeartText;
    private TextView monthRankText;
    private TextView totalHeartText;
    private XRecyclerView recordListView;

    /**
     * Holds the page number, page size and record list. The adapter is built on this container's
     * getData() list, and the records callback only calls notifyDataSetChanged after update, so
     * new rows appear only if update changes the list the adapter already holds.
     */
    private PageDataBeanContainer<HeartRecord> pagedRecords;
    private HeartRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_record);
        monthHeartText = findViewById(R.id.month_heart);
        monthRankText = findViewById(R.id.month_rank);
        totalHeartText = findViewById(R.id.total_heart);
        recordListView = findViewById(R.id.list);
        TitleBar titleBar = findViewById(R.id.title_bar);
        // Starts at page 1 with 100 records per page. Load-more is turned off in initRecordList,
        // so the list shows only the page that refresh requests.
        pagedRecords = new PageDataBeanContainer<>(1, 100);
        initRecordList();
        // The button leads back to the main home screen.
        findViewById(R.id.btn_more_heart).setOnClickListener(v -> AppHelper.openMainHome(HeartRecordActivity.this));

        ImmersionBar.with(this).titleBar(titleBar, false)
                .transparentStatusBar().statusBarDarkFont(true, 0)
                .navigationBarColor(R.color.color_F0F0F0).navigationBarDarkIcon(true)
                .init();
    }

    /**
     * Results arrive on recordsCallback, and the wrapper is tied to this activity's lifecycle.
     * This request and requestSummary run independently, so either may finish first.
     */
    private void requestRecords(long page, long pageSize) {
        ProgressSubscriberWrapper<Page<HeartRecord>> wrapper = new ProgressSubscriberWrapper<>(this, false,
                recordsCallback, getLifecycle());
        ApiClient.getInstance().getHeartRecords(page, pageSize).subscribe(wrapper);
    }

    private void requestSummary() {
        ProgressSubscriberWrapper<HeartSummary> wrapper = new ProgressSubscriberWrapper<>(this, false,
                summaryCallback, getLifecycle());
        ApiClient.getInstance().getHeartSummary().subscribe(wrapper);
    }

    private void initRecordList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordListView.setLayoutManager(layoutManager);
        recordListView.setRefreshProgressStyle(22);
        recordListView.setLoadingMoreProgressStyle(7);
        recordListView.getDefaultRefreshHeaderView().setHeaderTextDarkFont(true);
        recordListView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // With load-more off, onLoadMore below is never reached while this setting stays.
        recordListView.setLoadingMoreEnabled(false);
        recordListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // refresh: reload the current page and the summary
            @Override
            public void onRefresh() {
                // The refreshing flag is set before the request, so it is already in place when
                // onSuccess calls update.
                pagedRecords.setRefreshing(true);
                requestRecords(pagedRecords.getCurrent(), pagedRecords.getSize());
                requestSummary();
            }

            // load the next page
            @Override
            public void onLoadMore() {
                pagedRecords.setRefreshing(false);
                // Asks for the page after the current one. For example, if current is 1 the
                // request is for page 2. The flag is cleared so the update is not treated as a
                // refresh.
                requestRecords(pagedRecords.getCurrent() + 1, pagedRecords.getSize());
            }
        });
        recordAdapter = new HeartRecordAdapter(this, pagedRecords.getData(),
                new HeartRecordAdapter.OnHeartRecordItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // The index is looked up in the container's list, which is the same list
                        // the adapter draws, so the row and the record match.
                        HeartRecord record = pagedRecords.getData().get(index);
                        AppHelper.openUserLoveProfile(HeartRecordActivity.this, record.getLoveId());
                    }
                });
        recordListView.setAdapter(recordAdapter);
        // Starts the first load. Without this call nothing is fetched until the user pulls down.
        recordListView.refresh();
    }

    private final SubscriberCallback<Page<HeartRecord>> recordsCallback = new SubscriberCallback<Page<HeartRecord>>() {
        @Override
        public void onSuccess(Page<HeartRecord> page) {
            // The paging values from the server replace the container's own, so the next load-more
            // request uses the server's current page plus one.
            pagedRecords.update(page.getRecords(), page.getTotal(), page.getCurrent(), page.getSize());
            recordAdapter.notifyDataSetChanged();
            if (recordListView != null) {
                recordListView.refreshComplete();
                // The list shows its no-more state once the container reports no further pages.
                recordListView.setNoMore(!pagedRecords.hasMore());
            }
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            // A failed request only stops the spinner, and the rows already shown stay.
            recordListView.refreshComplete();
        }
    };

    private final SubscriberCallback<HeartSummary> summaryCallback = new SubscriberCallback<HeartSummary>() {
        @Override
        public void onSuccess(HeartSummary summary) {
            monthHeartText.setText(String.valueOf(summary.getMonthHeart()));
            // A rank of zero or below counts as unranked and shows the out_rank text. Any other
            // rank is formatted inline, so rank 3 shows "第3名".
            if (summary.getRank() <= 0) {
                monthRankText.setText(R.string.out_rank);
            } else {
                monthRankText.setText("第" + summary.getRank() + "名");
            }
            totalHeartText.setText(String.valueOf(summary.getHistoryHeart()));
        }

        // On failure the three summary labels keep whatever they showed before.
        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {

        }
    };
}

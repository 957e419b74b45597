/*
 * Shows a pull-to-refresh list of followed users that loads more pages as you scroll, fetched
 * through ApiClient.getFollowing. setupList wires the layout, the loading listener and an adapter
 * over the pager's data, then starts a refresh straight away. Each response goes to userCallback,
 * which merges it into the pager, redraws the list and reports the total to the hosting activity.
 * The host must be a RelationUserActivity, because updateTotalCount casts to it.
 */
package app.finding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.ui.adapter.PageDataBeanContainer;
import app.ui.adapter.RelationUserAdapter;
import app.callback.SubscriberCallback;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.RelationUserActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.RelationUserBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

/**
 * 关注用户界面
 */
public class RelationUserFragment2 extends Fragment {

    public Context context;
    public XRecyclerView userList;
    /**
     * Built in onCreateView with (1, 20); its current page and size drive every request, and its
     * data list is the one the adapter reads.
     */
    public PageDataBeanContainer<RelationUserBean> pager;

    /**
     * A failure sets the shown total to 0 and ends the refresh indicator. The page already loaded
     * stays in the list.
     */
    public SubscriberCallback<Page<RelationUserBean>> userCallback = new SubscriberCallback<Page<RelationUserBean>>() {
        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            updateTotalCount(0);
            userList.refreshComplete();
            if (t instanceof ApiException) {
                ((ApiException) t).handle();
            }
        }

        @Override
        public void onSuccess(Page<RelationUserBean> result) {
            // Passes the records, total, current page and page size to the pager, which decides
            // what hasMore reports.
            pager.update(result.getRecords(), result.getTotal(), result.getCurrent(), result.getSize());
            updateTotalCount(result.getTotal());
            if (userList.getAdapter() != null) {
                userList.getAdapter().notifyDataSetChanged();
            }
            userList.refreshComplete();
            // When the pager reports no further pages, the list is told there is nothing more,
            // which stops further load-more calls.
            userList.setNoMore(!pager.hasMore());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.relation_user_fragment, null);
        userList = result.findViewById(R.id.relation_user_list);
        pager = new PageDataBeanContainer<>(1, 20);
        setupList(userList);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled only here, not with the view, so a view made again still gets its pages.
        userCallback = null;
    }

    public final void requestPage(int pageNo, int pageCount) {
        ProgressSubscriberWrapper subscriber = new ProgressSubscriberWrapper<>(context, false, userCallback, getLifecycle());
        ApiClient.getInstance().getFollowing(pageNo, pageCount).subscribe(subscriber);
    }

    //设置列表
    public final void setupList(XRecyclerView listView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setRefreshProgressStyle(22);//设置下拉刷新Progress的样式
        listView.setLoadingMoreProgressStyle(7);//设置上拉刷新Progress的样式
        listView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        listView.setLimitNumberToCallLoadMore(2);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for the pager's current page again after marking it as
                // refreshing; load-more asks for the page after it.
                pager.setRefreshing(true);
                requestPage(pager.getCurrent(), pager.getSize());
            }
            @Override
            public void onLoadMore() {
                requestPage(pager.getCurrent() + 1, pager.getSize());
            }
        });
        // The adapter shares the pager's data list, so pager.update changes appear after
        // notifyDataSetChanged in userCallback.
        listView.setAdapter(new RelationUserAdapter(context, 0, pager.getData()));
        listView.setHeaderFooterDarkFont(true);
        // Calling refresh fires onRefresh, so the first page is requested as soon as the list is
        // set up.
        listView.refresh();
    }

    public final void updateTotalCount(long count) {
        // This throws ClassCastException if the fragment is hosted by any other activity; after
        // detach getActivity is null and the count is skipped.
        RelationUserActivity activity = (RelationUserActivity) getActivity();
        if (activity != null) {
            activity.setFollowingCount(count);
        }
    }
}

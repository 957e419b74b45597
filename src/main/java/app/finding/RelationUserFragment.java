/*
 * Shows a paged list of fans with pull-to-refresh and pull-up loading, and reports the total count
 * to the host activity. Both gestures call loadPage, whose response goes to pageCallback. The
 * callback stores the page in pageManager, whose data list the adapter shares, then redraws, ends
 * the loading state and sets whether more pages remain. Pages hold 20 items and numbering starts
 * at 1. The fragment expects RelationUserActivity as its host, because updateTotal casts to it.
 */
package app.finding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ApiClient;
import app.callback.SubscriberCallback;
import app.ui.adapter.PageDataBeanContainer;
import app.ui.adapter.RelationUserAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.RelationUserActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.Page;
import com.britenix.ekou.common.response.RelationUserBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

public class RelationUserFragment extends Fragment {

    public Context context;
    public PageDataBeanContainer<RelationUserBean> pageManager;
    public XRecyclerView recyclerView;

    /**
     * Not final, because onDestroy sets it to null. It stays set while the view is destroyed and
     * made again, so a new view still gets its pages.
     */
    public SubscriberCallback<Page<RelationUserBean>> pageCallback =
            new SubscriberCallback<Page<RelationUserBean>>() {

                @Override
                public void onSuccess(Page<RelationUserBean> page) {
                    // The page number, size and total come from the response.
                    // pageManager.hasMore() then decides whether pull-up loading stays available.
                    pageManager.update(page.getRecords(), page.getTotal(),
                            page.getCurrent(), page.getSize());

                    updateTotal(page.getTotal());

                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    recyclerView.refreshComplete();
                    recyclerView.setNoMore(!pageManager.hasMore());
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable e) {
                    // A failed load reports a count of 0 to the activity.
                    updateTotal(0L);
                    RelationUserFragment.this.recyclerView.refreshComplete();

                    if (!(e instanceof ApiException)) {
                        return;
                    }

                    ((ApiException) e).handle();
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relation_user_fragment, null);
        recyclerView = view.findViewById(R.id.relation_user_list);

        // Starts at page 1 with 20 items per page. Its getData() list is shared with the adapter.
        pageManager = new PageDataBeanContainer<>(1, 20);

        setupList(recyclerView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageCallback = null;
    }

    public final void loadPage(int pageNumber, int pageSize) {
        ProgressSubscriberWrapper presenter =
                new ProgressSubscriberWrapper<>(
                        context,
                        false,
                        pageCallback,
                        RelationUserFragment.this.getLifecycle());

        ApiClient.getInstance()
                .getFans(pageNumber, pageSize)
                .subscribe(presenter);
    }

    public final void setupList(XRecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // Sets how close to the end of the list scrolling has to get before load-more starts.
        recyclerView.setLimitNumberToCallLoadMore(2);

        recyclerView.setLoadingListener(
                new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        // Pull down refresh.
                        pageManager.setRefreshing(true);
                        // Requests whatever page number pageManager reports at that moment, with
                        // the current page size.
                        loadPage(pageManager.getCurrent(), pageManager.getSize());
                    }

                    @Override
                    public void onLoadMore() {
                        // Pull up more.
                        loadPage(pageManager.getCurrent() + 1, pageManager.getSize());
                    }
                });

        RelationUserAdapter adapter = new RelationUserAdapter(context, 1,
                pageManager.getData());
        recyclerView.setAdapter(adapter);


        recyclerView.setHeaderFooterDarkFont(true);

        // Runs after the listener and adapter are set, so the first page loads through onRefresh.
        recyclerView.refresh();
    }

    public final void updateTotal(long total) {
        // The cast throws if the host is another activity type. The null check covers a detached
        // fragment.
        RelationUserActivity activity = (RelationUserActivity) getActivity();
        if (activity != null) {
            activity.setFansCount(total);
        }
    }
}

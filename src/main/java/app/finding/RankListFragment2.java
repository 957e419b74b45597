/*
 * Shows a heart ranking, with the top three entries on a podium of fixed views and the rest in a
 * pull-to-refresh XRecyclerView. Building the view sets up the list and starts a refresh. The
 * refresh listener requests getHeartRanks, and rankCallback ends the refresh and splits the result
 * between showTopThree and pagedList. The adapter was built on pagedList's data list. A header row
 * above the list requests award items for heart_rank and shows them in a popup. Loading more is
 * disabled.
 */
package app.finding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.action.AppHelper;
import app.api.ApiClient;
import app.callback.SubscriberCallback;
import app.ui.adapter.HeartRankAdapter;
import app.ui.adapter.PageDataBeanContainer;
import app.util2.ImageLoader;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.AwardItemList;
import com.britenix.ekou.common.response.HeartRank;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment2 extends Fragment {

    public TextView firstNickname;
    public TextView secondNickname;
    public TextView thirdNickname;
    public TextView firstScore;
    public TextView secondScore;
    public TextView thirdScore;
    public ImageView avatar1;
    public ImageView avatar2;
    public ImageView avatar3;

    public View rank1Group;
    public View rank2Group;
    public View rank3Group;

    public XRecyclerView rankList;
    public Context hostContext;
    /**
     * Its getData() list is given to the adapter and also read by item clicks, so clicks index the
     * same list the adapter shows.
     */
    public PageDataBeanContainer<HeartRank> pagedList;
    public HeartRankAdapter rankAdapter;

    /**
     * Failures are ignored; nothing is shown if the award request fails.
     */
    public final SubscriberCallback<List<AwardItemList>> awardCallback = new SubscriberCallback<List<AwardItemList>>() {

        @Override
        public void onSuccess(List<AwardItemList> response) {
            // Anchors the popup to this fragment's root view.
            AppHelper.showAwardPopup(hostContext, getView(), response);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
        }
    };

    public SubscriberCallback<List<HeartRank>> rankCallback = new SubscriberCallback<List<HeartRank>>() {

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            // The null check covers a callback that arrives before onCreateView assigns rankList.
            if (rankList != null) {
                rankList.refreshComplete();
            }
            // Only ApiException errors get handled, by the exception's own handle method. Any
            // other error just ends the refresh.
            if (error instanceof ApiException) {
                ((ApiException) error).handle();
            }
        }

        @Override
        public void onSuccess(List<HeartRank> resultData) {
            if (rankList != null) {
                rankList.refreshComplete();
            }
            // An empty result returns early and leaves the previous podium and list as they were.
            if (resultData.size() == 0) {
                return;
            }
            // the first three go to the podium views, the rest into the list
            List<HeartRank> topThree = new ArrayList<>();
            List<HeartRank> otherRank = new ArrayList<>();
            // With 5 results, entries 0 to 2 go to the podium and 3 to 4 to the list. With 3 or
            // fewer, all go to the podium and an empty list is passed on. subList returns views
            // backed by resultData, not copies.
            if (resultData.size() > 3) {
                topThree = resultData.subList(0, 3);
                otherRank = resultData.subList(3, resultData.size());
            } else {
                topThree = resultData;
            }
            showTopThree(topThree);
            // With 5 results this becomes update(two-entry list, 2, 1, 2). The adapter then
            // redraws from pagedList's data.
            pagedList.update(otherRank, otherRank.size(), 1, otherRank.size());
            rankAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rank_list_fragment, null);

        rankList = rootView.findViewById(R.id.rank_list);
        rootView.findViewById(R.id.toy_selector).setVisibility(View.GONE);
        rank1Group = rootView.findViewById(R.id.rank1_group);
        rank2Group = rootView.findViewById(R.id.rank2_group);
        rank3Group = rootView.findViewById(R.id.rank3_group);
        avatar1 = rootView.findViewById(R.id.avatar1);
        avatar2 = rootView.findViewById(R.id.avatar2);
        avatar3 = rootView.findViewById(R.id.avatar3);
        firstNickname = rootView.findViewById(R.id.nickname1);
        secondNickname = rootView.findViewById(R.id.nickname2);
        thirdNickname = rootView.findViewById(R.id.nickname3);
        firstScore = rootView.findViewById(R.id.score1);
        secondScore = rootView.findViewById(R.id.score2);
        thirdScore = rootView.findViewById(R.id.score3);
        pagedList = new PageDataBeanContainer<>(1, 100);
        setupRankList();
        addHeaderView(getActivity());
        return rootView;
    }

    public final void showTopThree(List<HeartRank> topThree) {
        // Each podium slot is shown only when the list reaches its rank, and is made INVISIBLE
        // otherwise so the layout keeps its space. With two entries, slot 3 goes invisible.
        if (topThree.size() > 0) {
            rank1Group.setVisibility(View.VISIBLE);
            bindTopRank(topThree.get(0), rank1Group, firstScore, firstNickname, avatar1);
        } else {
            rank1Group.setVisibility(View.INVISIBLE);
        }
        if (topThree.size() > 1) {
            rank2Group.setVisibility(View.VISIBLE);
            bindTopRank(topThree.get(1), rank2Group, secondScore, secondNickname, avatar2);
        } else {
            rank2Group.setVisibility(View.INVISIBLE);
        }
        if (topThree.size() > 2) {
            rank3Group.setVisibility(View.VISIBLE);
            bindTopRank(topThree.get(2), rank3Group, thirdScore, thirdNickname, avatar3);
        } else {
            rank3Group.setVisibility(View.INVISIBLE);
        }
    }

    public final void bindTopRank(HeartRank rank, View rankLayout, TextView scoreText, TextView nickname, ImageView avatar) {
        // Concatenating with "" turns whatever getHeart returns into a String before it is
        // displayed.
        scoreText.setText(rank.getHeart() + "");
        // A rank without a controller shows no name or avatar and opens no profile.
        HeartRank.ControllerBean controller = rank.getController();
        nickname.setText(controller != null ? controller.getNickname() : null);
        ImageLoader.load(controller != null ? controller.getAvatar() : null, avatar);
        // The click listener is replaced on every bind, so the podium always opens the profile of
        // the entry bound last.
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    AppHelper.openUserLoveProfile(hostContext, controller.getLoveId());
                }
            }
        });
    }

    public final void setupRankList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext); //lay out rank data
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankList.setLayoutManager(layoutManager);
        rankList.setRefreshProgressStyle(22);
        rankList.setLoadingMoreProgressStyle(7);
        rankList.getDefaultRefreshHeaderView().setHeaderTextDarkFont(true);
        rankList.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // Paging is turned off, consistent with the empty onLoadMore below.
        rankList.setLoadingMoreEnabled(false);
        rankList.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Marks pagedList as refreshing before the request goes out; rankCallback's
                // success path then updates it.
                pagedList.setRefreshing(true);
                requestRankData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The adapter holds pagedList's data list, so update plus notifyDataSetChanged is what
        // refreshes the rows.
        rankAdapter = new HeartRankAdapter(hostContext, pagedList.getData(), new HeartRankAdapter.OnHeartRankItemClickListener() {
            @Override
            public void onItemClick(int position) {
                HeartRank rank = pagedList.getData().get(position);
                // A rank without a controller has no profile to open.
                if (rank.getController() != null) {
                    AppHelper.openUserLoveProfile(hostContext, rank.getController().getLoveId());
                }
            }
        });
        rankList.setAdapter(rankAdapter);
        // The loading listener is set above, so this first refresh reaches onRefresh and
        // requestRankData as soon as the view is built.
        rankList.refresh();
    }

    public final void addHeaderView(final Activity activity) {
        // Needs a non-null activity, which onCreateView passes from getActivity(). The content
        // view serves only as the parent for layout params; with false the header is not attached
        // to it.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.rank_list_header, activity.findViewById(android.R.id.content), false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new award request and passes this fragment's lifecycle to the
                // wrapper.
                ProgressSubscriberWrapper<List<AwardItemList>> wrapper = new ProgressSubscriberWrapper<>(activity, false, awardCallback, getLifecycle());
                ApiClient.getInstance().getAwardItems("heart_rank").subscribe(wrapper);
            }
        });
        rankList.addHeaderView(headerView);
    }

    public final void requestRankData() {
        // Results go to rankCallback, which also ends the refresh started by the pull or by
        // setupRankList.
        ProgressSubscriberWrapper<List<HeartRank>> wrapper = new ProgressSubscriberWrapper<>(hostContext, false, rankCallback, getLifecycle());
        ApiClient.getInstance().getHeartRanks().subscribe(wrapper);
    }
}

/*
 * Shows a heart leaderboard: the first three entries fill a fixed three-slot podium and the rest
 * fill an XRecyclerView. onCreateView binds the podium views, creates pager, sets up the list and
 * adds a clickable header. setupRankList ends with refresh(), and the refresh listener calls
 * loadRankData. rankCallback splits the response, binds the podium through showTopThree, puts the
 * remainder into pager (whose data list the adapter shares) and notifies the adapter. Tapping the
 * header requests the "heart_rank" awards and shows them in a popup. Tapping a podium slot or a
 * list row opens that entry's profile when it has a controller.
 */
package app.game.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import app.ui.adapter.PageDataBeanContainer;
import app.ui.adapter.HeartRankAdapter;
import app.callback.SubscriberCallback;
import app.util.AppUtils;
import app.net.api.ApiService;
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

public class HeartRankFragment extends Fragment {
    View rank1Group;
    ImageView avatar1;
    TextView nickname1;
    TextView score1;
    
    View rank2Group;
    ImageView avatar2;
    TextView nickname2;
    TextView score2;
    
    View rank3Group;
    ImageView avatar3;
    TextView nickname3;
    TextView score3;
    /**
     * Host context saved in onAttach. It is used for the layout manager, the adapter, the rank
     * request and the profile and award popups.
     */
    private Context context;

    XRecyclerView rankList;

    private HeartRankAdapter adapter;
    /**
     * The adapter is built on pager.data, and item clicks index that same list. The list
     * therefore holds only the entries after the top three.
     */
    private PageDataBeanContainer<HeartRank> pager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.rank_list_fragment, null);
        rankList = rootView.findViewById(R.id.rank_list);
        rootView.findViewById(R.id.toy_selector).setVisibility(View.GONE);

        rank1Group = rootView.findViewById(R.id.rank1_group);
        rank2Group = rootView.findViewById(R.id.rank2_group);
        rank3Group = rootView.findViewById(R.id.rank3_group);
        
        avatar1 = rootView.findViewById(R.id.avatar1);
        avatar2 = rootView.findViewById(R.id.avatar2);
        avatar3 = rootView.findViewById(R.id.avatar3);
        
        nickname1 = rootView.findViewById(R.id.nickname1);
        nickname2 = rootView.findViewById(R.id.nickname2);
        nickname3 = rootView.findViewById(R.id.nickname3);
        
        score1 = rootView.findViewById(R.id.score1);
        score2 = rootView.findViewById(R.id.score2);
        score3 = rootView.findViewById(R.id.score3);
        
        // Must exist before setupRankList, because the adapter is built on pager.data and the
        // refresh listener sets pager's refreshing flag. Load-more is disabled later, and
        // onLoadMore is empty.
        pager = new PageDataBeanContainer<>(1, 100);

        setupRankList();

        // The header is added after the adapter has been set and the first refresh has been
        // started.
        addHeaderView(getActivity());
        return rootView;
    }

    /**
     * Reached from the list's refresh listener. rankCallback ends the refresh indicator on both
     * success and failure.
     */
    private void loadRankData() {
        ProgressSubscriberWrapper<List<HeartRank>> subscriber = new ProgressSubscriberWrapper<>(context,
                false, rankCallback, getLifecycle());
        ApiService.getInstance().getHeartRank().subscribe(subscriber);
    }

    /**
     * Each podium slot is shown only when the list has an entry for it, e.g. two entries show
     * slots 1 and 2 and hide slot 3. INVISIBLE rather than GONE keeps the hidden slot's space in
     * the layout.
     */
    private void showTopThree(List<HeartRank> ranks) {
        if (ranks.size() > 0) {
            rank1Group.setVisibility(View.VISIBLE);
            bindRankItem(ranks.get(0), rank1Group, score1, nickname1, avatar1);
        } else {
            rank1Group.setVisibility(View.INVISIBLE);
        }

        if (ranks.size() > 1) {
            rank2Group.setVisibility(View.VISIBLE);
            bindRankItem(ranks.get(1), rank2Group, score2, nickname2, avatar2);
        } else {
            rank2Group.setVisibility(View.INVISIBLE);
        }

        if (ranks.size() > 2) {
            rank3Group.setVisibility(View.VISIBLE);
            bindRankItem(ranks.get(2), rank3Group, score3, nickname3, avatar3);
        } else {
            rank3Group.setVisibility(View.INVISIBLE);
        }
    }

    private void setupRankList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rankList.setLayoutManager(layoutManager);
        rankList.setRefreshProgressStyle(22);
        rankList.setLoadingMoreProgressStyle(7);

        rankList.getDefaultRefreshHeaderView().setHeaderTextDarkFont(true);
        rankList.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // Only pull-to-refresh is used; the load-more callback below does nothing.
        rankList.setLoadingMoreEnabled(false);
        rankList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The refreshing flag is set on pager before every request, including the first
                // one started by refresh().
                pager.setRefreshing(true);

                loadRankData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The adapter holds pager.data itself, so rows placed there by update() are what it draws.
        // Click positions index that same list, which holds only entries after the podium.
        adapter = new HeartRankAdapter(context, pager.data,
                new HeartRankAdapter.OnHeartRankItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        HeartRank rank = pager.data.get(position);
                        // A rank without a controller has no profile to open.
                        if (rank.getController() != null) {
                            AppUtils.openUserProfileByLoveId(context, rank.getController().getLoveId());
                        }
                    }
                });

        rankList.setAdapter(adapter);

        // Starts the first load. This happens inside onCreateView, before the header is added.
        rankList.refresh();
    }

    /**
     * Each header tap sends a new award request; awardCallback shows the result in a popup
     * anchored to the fragment's view.
     */
    private void addHeaderView(Activity activity) {
        View header = View.inflate(activity, R.layout.rank_list_header, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressSubscriberWrapper<List<AwardItemList>> subscriber = new ProgressSubscriberWrapper<>(activity,
                        false, awardCallback, getLifecycle());
                ApiService.getInstance().getAwards("heart_rank").subscribe(subscriber);
            }
        });

        rankList.addHeaderView(header);
    }
    
    private void bindRankItem(HeartRank rank, View group, TextView score, TextView nickname, ImageView avatar) {
        // Concatenating with an empty string turns the heart count into text, e.g. 250 becomes
        // "250".
        score.setText("" + rank.getHeart());
        // A rank without a controller shows no name or avatar and opens no profile.
        HeartRank.ControllerBean controller = rank.getController();
        nickname.setText(controller != null ? controller.getNickname() : null);
        ImageLoader.load(controller != null ? controller.getAvatar() : null, avatar);
        // Each bind replaces the slot's listener, so a slot opens the profile of the entry bound
        // to it most recently.
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    AppUtils.openUserProfileByLoveId(context, controller.getLoveId());
                }
            }
        });
    }

    private SubscriberCallback<List<HeartRank>> rankCallback = new SubscriberCallback<List<HeartRank>>() {
        @Override
        public void onSuccess(List<HeartRank> ranks) {
            // Stops the pull-to-refresh indicator whether or not any data came back.
            if (rankList != null) {
                rankList.refreshComplete();
            }

            // An empty response returns early, leaving the podium and the list showing their
            // previous contents.
            if (ranks.size() == 0) {
                return;
            }

            // up to three entries go to the podium, the rest to the list
            List<HeartRank> topThree = ranks;
            List<HeartRank> others = new ArrayList<>();

            // With three or fewer entries, all of them go to the podium and others stays empty.
            // With 10 entries, subList(0, 3) feeds the podium and subList(3, 10) gives 7 rows for
            // the list; both are views onto ranks, not copies.
            if (ranks.size() > 3) {
                topThree = ranks.subList(0, 3);
                others = ranks.subList(3, ranks.size());
            }

            showTopThree(topThree);
            // others.size() is passed twice with page 1, e.g. update(others, 7, 1, 7) for a
            // 10-entry response.
            pager.update(others, others.size(), 1, others.size());

            // The adapter reads pager.data directly, so it must be told to redraw after update.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            if (rankList != null) {
                rankList.refreshComplete();
            }
            // Only ApiException failures get their own handling; any other error just ends the
            // refresh.
            if (e instanceof ApiException) {
                ((ApiException) e).handle();
            }
        }
    };

    private final SubscriberCallback<List<AwardItemList>> awardCallback = new SubscriberCallback<List<AwardItemList>>() {
        @Override
        public void onSuccess(List<AwardItemList> awardBeans) {
            // getView() returns this fragment's root view, which anchors the award popup.
            AppUtils.showAwardPopup(context, getView(), awardBeans);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {

        }
    };

    /**
     * Static accessors let other classes in the package reach this fragment's pager, context,
     * callbacks, list and adapter.
     */
    static PageDataBeanContainer<HeartRank> getPager(HeartRankFragment fragment) {
        return fragment.pager;
    }

    static void onRefreshRank(HeartRankFragment fragment) {
        fragment.loadRankData();
    }

    static Context getHostContext(HeartRankFragment fragment) {
        return fragment.context;
    }

    static SubscriberCallback<List<AwardItemList>> getAwardCallback(HeartRankFragment fragment) {
        return fragment.awardCallback;
    }

    static XRecyclerView getRankList(HeartRankFragment fragment) {
        return fragment.rankList;
    }

    static HeartRankAdapter getAdapter(HeartRankFragment fragment) {
        return fragment.adapter;
    }
}

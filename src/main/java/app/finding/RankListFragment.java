/*
 * Shows a ranking of play duration for one toy model at a time, with the model picked in a
 * horizontal carousel above the list. Creating the view binds the widgets, picks the first
 * registered model, then sets up the list, the carousel and a tappable header. Each list refresh
 * runs fetchRank for selectedModelId. rankCallback then puts the first three entries into the
 * fixed top-three views and the rest into pageManager, whose data list the adapter shares. Moving
 * the carousel to another item changes selectedModelId and refreshes again, and tapping the header
 * fetches award items and shows them in a popup.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.AppHelper;
import app.api.ApiClient;
import app.callback.SubscriberCallback;
import app.toy.ToyRegistry;
import app.ui.adapter.DurationRankAdapter;
import app.ui.adapter.PageDataBeanContainer;
import app.ui.adapter.ToyAdapter;
import app.util2.ImageLoader;
import app.util2.TimeFormatUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.Pivot;
import app.carousel.transform.ScaleTransformer;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.AwardItemList;
import com.britenix.ekou.common.response.DurationRank;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for show Ranking list of playing duration.
 */
public class RankListFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so every setup method and request below can
     * use it.
     */
    public Context context;

    public DiscreteScrollView toySelector;
    public XRecyclerView rankList;
    public View rank1Group;
    public ImageView avatar1;
    public TextView nickname1;
    public TextView score1;
    public View rank2Group;
    public ImageView avatar2;
    public TextView nickname2;
    public TextView score2;
    public View rank3Group;
    public ImageView avatar3;
    public TextView nickname3;
    public TextView score3;

    /**
     * Indexed by carousel adapter position, so its order must match the list handed to ToyAdapter.
     */
    public List<ToyModel> toys;
    /**
     * Created in onCreateView with arguments 1 and 100. Its getData() list is the one given to
     * rankAdapter, so changes made through update show once notifyDataSetChanged runs.
     */
    public PageDataBeanContainer<DurationRank> pageManager;
    public DurationRankAdapter rankAdapter;
    /**
     * Starts as the first registered model and follows the centered carousel item. Every refresh
     * ranks this model.
     */
    public String selectedModelId;

    /**
     * Failures are ignored here, so a failed award request shows nothing.
     */
    public final SubscriberCallback<List<AwardItemList>> awardCallback =
            new SubscriberCallback<List<AwardItemList>>() {
                @Override
                public void onSuccess(List<AwardItemList> awardItemLists) {
                    AppHelper.showAwardPopup(context,
                            RankListFragment.this.getView(), awardItemLists);
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable e) {

                }
            };

    /**
     * Receives the whole ranking in one response. It splits the result between the top-three views
     * and the scrolling list.
     */
    public final SubscriberCallback<List<DurationRank>> rankCallback =
            new SubscriberCallback<List<DurationRank>>() {

                @Override
                public void onSuccess(List<DurationRank> rankList) {
                    // The parameter named rankList hides the field, so the widget must be reached
                    // through RankListFragment.this. The check keeps the callback from touching a
                    // widget that was never bound.
                    if (RankListFragment.this.rankList != null) {
                        RankListFragment.this.rankList.refreshComplete();
                    }

                    // The first three entries fill the top-three views, the rest go to the list.
                    List<DurationRank> dataTop3 = new ArrayList<>();
                    List<DurationRank> dataOther = new ArrayList<>();

                    // An empty ranking hides all three top slots and passes an empty list with a
                    // total of 0, so stale entries from the previously selected model do not stay
                    // on screen.
                    if (rankList.size() == 0) {
                        showTopThree(dataTop3);
                        pageManager.update(dataOther, dataOther.size(),
                                1, dataOther.size());
                        rankAdapter.notifyDataSetChanged();
                        return;
                    }

                    // With 5 entries, indices 0 to 2 go to the top views and 3 to 4 go to the
                    // list. With 2 entries, both go to the top and dataOther stays empty. The
                    // sublists are views over the response list, not copies.
                    if (rankList.size() > 3) {
                        dataTop3 = rankList.subList(0, 3);
                        dataOther = rankList.subList(3, rankList.size());
                    } else {
                        dataTop3 = rankList;
                    }

                    showTopThree(dataTop3);

                    // Page 1 and a size equal to the count describe the whole remainder as a
                    // single page, which matches load-more being disabled.
                    pageManager.update(dataOther, dataOther.size(),
                            1, dataOther.size());
                    rankAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable e) {
                    if (RankListFragment.this.rankList != null) {
                        RankListFragment.this.rankList.refreshComplete();
                    }

                    // Other errors only end the refresh spinner. An ApiException handles its own
                    // reporting.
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

        // Inflated with a null root, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.rank_list_fragment, null);
        toySelector = view.findViewById(R.id.toy_selector);
        rankList = view.findViewById(R.id.rank_list);
        rank1Group = view.findViewById(R.id.rank1_group);
        rank2Group = view.findViewById(R.id.rank2_group);
        rank3Group = view.findViewById(R.id.rank3_group);
        avatar1 = view.findViewById(R.id.avatar1);
        avatar2 = view.findViewById(R.id.avatar2);
        avatar3 = view.findViewById(R.id.avatar3);
        nickname1 = view.findViewById(R.id.nickname1);
        nickname2 = view.findViewById(R.id.nickname2);
        nickname3 = view.findViewById(R.id.nickname3);
        score1 = view.findViewById(R.id.score1);
        score2 = view.findViewById(R.id.score2);
        score3 = view.findViewById(R.id.score3);

        pageManager = new PageDataBeanContainer<>(1, 100);
        toys = ToyRegistry.allModels();
        // Throws if the registry returns no models, because index 0 must exist.
        selectedModelId = toys.get(0).getModel();

        // Order matters: setupRankList creates rankAdapter and starts the first refresh, and
        // addRankHeader needs the configured rankList. getActivity() is not null here because the
        // fragment is attached.
        setupRankList();
        setupToySelector();
        addRankHeader(this.getActivity());

        return view;
    }

    /**
     * The wrapper sends the result to rankCallback and is given this fragment's lifecycle.
     */
    public final void fetchRank(String modelId) {
        ProgressSubscriberWrapper presenter =
                new ProgressSubscriberWrapper<>(
                        context,
                        false,
                        rankCallback,
                        getLifecycle());

        ApiClient.getInstance()
                .getDurationRanks(modelId)
                .subscribe(presenter);
    }

    /**
     * Fills one top-three slot. The duration is converted to int and formatted by
     * formatSecondsAsMinutes.
     */
    public final void bindRankItem(final DurationRank rank, View container, TextView durationView,
                              TextView nicknameView, ImageView avatarView) {
        durationView.setText(TimeFormatUtils.formatSecondsAsMinutes(rank.getDuration().intValue()));
        // A rank without a player shows no name or avatar and opens no profile.
        DurationRank.PlayerBean player = rank.getPlayer();
        nicknameView.setText(player != null ? player.getNickname() : null);
        ImageLoader.load(player != null ? player.getAvatar() : null, avatarView);
        // The listener is replaced on every bind, so a slot always opens the profile of the rank
        // it shows now.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    AppHelper.openUserLoveProfile(context,
                            player.getLoveId());
                }
            }
        });
    }

    /**
     * Slot n is shown only when the list has more than n-1 entries. With 2 entries, slots 1 and 2
     * are bound and slot 3 becomes INVISIBLE, which keeps its layout space.
     */
    public final void showTopThree(List<DurationRank> topThree) {
        if (topThree.size() > 0) {
            rank1Group.setVisibility(View.VISIBLE);
            bindRankItem(topThree.get(0), rank1Group, score1, nickname1, avatar1);
        } else {
            rank1Group.setVisibility(View.INVISIBLE);
        }

        if (topThree.size() > 1) {
            rank2Group.setVisibility(View.VISIBLE);
            bindRankItem(topThree.get(1), rank2Group, score2, nickname2, avatar2);
        } else {
            rank2Group.setVisibility(View.INVISIBLE);
        }

        if (topThree.size() > 2) {
            rank3Group.setVisibility(View.VISIBLE);
            bindRankItem(topThree.get(2), rank3Group, score3, nickname3, avatar3);
        } else {
            rank3Group.setVisibility(View.INVISIBLE);
        }
    }

    public final void setupRankList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankList.setLayoutManager(layoutManager);

        rankList.setRefreshProgressStyle(22);
        rankList.setLoadingMoreProgressStyle(7);
        rankList.getDefaultRefreshHeaderView().setHeaderTextDarkFont(true);
        rankList.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // Load-more stays off because the whole ranking arrives in one response, which is also why
        // onLoadMore is empty.
        rankList.setLoadingMoreEnabled(false);

        rankList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull down refresh.
                pageManager.setRefreshing(true);
                fetchRank(selectedModelId);
            }

            @Override
            public void onLoadMore() {
                // Pull up more.
            }
        });

        rankAdapter = new DurationRankAdapter(context,
                pageManager.getData(),
                new DurationRankAdapter.OnRankItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Looks the item up in the same list the adapter displays.
                        DurationRank rank = pageManager.getData().get(position);
                        // A rank without a player has no profile to open.
                        if (rank.getPlayer() != null) {
                            AppHelper.openUserLoveProfile(context,
                                    rank.getPlayer().getLoveId());
                        }
                    }
                });
        this.rankList.setAdapter(rankAdapter);

        // Runs after the loading listener is set, so this refresh goes through onRefresh and
        // fetches the first ranking.
        this.rankList.refresh();
    }

    public final void setupToySelector() {
        // Setup toy list.
        ToyAdapter toyAdapter = new ToyAdapter(context, toys);
        toySelector.setAdapter(toyAdapter);

        toySelector.setOrientation(Orientation.HORIZONTAL);
        // Tells the carousel to keep up to 40 items laid out beyond the visible area.
        toySelector.setOffscreenItems(40);
        // Scale items between 1.0 and 0.7, pivoting at the bottom center.
        ScaleTransformer.Builder builder =
                new ScaleTransformer.Builder();
        builder.setMaxScale(1.0f);
        builder.setMinScale(0.7f);
        builder.setPivotX(Pivot.X.CENTER);
        builder.setPivotY(Pivot.Y.BOTTOM);
        toySelector.setItemTransformer(builder.build());
        toySelector.addOnItemChangedListener(new DiscreteScrollView
                .OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder currentHolder, int adapterPosition) {
                // A null holder means there is no view to update, so the selection is left
                // unchanged.
                if (currentHolder == null) {
                    return;
                }

                // Brings the newly centered item back to full opacity after the scroll listener
                // dimmed it to 0.4.
                currentHolder.itemView.setAlpha(1f);

                ToyModel model = toys.get(adapterPosition);
                selectedModelId = model.getModel();
                // Refreshing reruns onRefresh with the new selectedModelId. The top-three views
                // keep the old model's data until the response arrives.
                rankList.refresh();
            }
        });
        // Set toy list item view alpha when move.
        toySelector.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScroll(float positionOffset, RecyclerView.ViewHolder currentHolder,
                          RecyclerView.ViewHolder newCurrentHolder) {

            }

            @Override
            public void onScrollStart(RecyclerView.ViewHolder currentHolder, int adapterPosition) {
                // Dims the item under the center while scrolling. Only onCurrentItemChanged sets
                // an item back to 1.
                currentHolder.itemView.setAlpha(0.4f);
            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder currentHolder, int adapterPosition) {
                currentHolder.itemView.setAlpha(0.4f);
            }
        });
    }

    /**
     * The header is inflated with the activity's content view as parent only to resolve layout
     * parameters, and attachToRoot is false. XRecyclerView then adds it above the list items.
     */
    public final void addRankHeader(final Activity activity) {
        // Add header.
        View header = LayoutInflater.from(activity).inflate(R.layout.rank_list_header,
                activity.findViewById(android.R.id.content), false);
        header.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts a new request for the "duration_rank" award items. A
                        // successful response opens the popup over this fragment's view.
                        ProgressSubscriberWrapper presenter =
                                new ProgressSubscriberWrapper<>(
                                        activity,
                                        false,
                                        awardCallback,
                                        getLifecycle());

                        ApiClient.getInstance()
                                .getAwardItems("duration_rank")
                                .subscribe(presenter);
                    }
                });
        rankList.addHeaderView(header);
    }
}

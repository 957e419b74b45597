/*
 * Binds a list of DurationRank entries to RecyclerView rows showing the rank number, a formatted
 * duration, and the player's nickname and avatar. The list and the click listener are fixed at
 * construction, and getItemCount reads the list size on each call, so callers change the shared
 * list and then notify the adapter. The row whose player id equals UserSession.getUserId() is
 * highlighted with a bordered avatar, a white background and a visible badge. Each holder owns one
 * RankClickListener that is rebound on every bind, so a click reports the position from the row's
 * last bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.UserSession;
import app.util2.ClickUtils;
import app.util2.ImageLoader;
import app.util2.TimeFormatUtils;
import app.core.transform.BorderedCircleTransform;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.DurationRank;

import java.util.List;

public class DurationRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<DurationRank> ranks;
    public final Context context;
    public final OnRankItemClickListener listener;

    public interface OnRankItemClickListener {
        void onItemClick(int position);
    }

    public DurationRankAdapter(Context context, List<DurationRank> data, OnRankItemClickListener listener) {
        this.context = context;
        this.ranks = data;
        this.listener = listener;
    }

    @Override
    public DurationRankHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.duration_rank_list_item, viewGroup, false);
        return new DurationRankHolder(context, view);
    }


    @Override
    public int getItemCount() {
        return ranks.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        DurationRank rank = ranks.get(i);
        DurationRankHolder tHolder = (DurationRankHolder) holder;
        // The boxed duration is narrowed with intValue before TimeFormatUtils formats it.
        String durationStr = TimeFormatUtils.formatSecondsAsMinutes(rank.getDuration().intValue());
        tHolder.duration.setText(durationStr);
        DurationRank.PlayerBean player = rank.getPlayer();
        // A rank without a player gets no name and no avatar; both are hidden below.
        tHolder.nickname.setText(player != null ? player.getNickname() : null);
        // self requires a player, so player is non-null inside the self branch. That branch loads
        // the avatar through BorderedCircleTransform in the primary color and passes the default
        // avatar resource.
        boolean self = player != null && player.getUserId().equals(UserSession.getUserId());
        if (self) {
            BorderedCircleTransform transform = new BorderedCircleTransform(context, 2, context.getResources().getColor(R.color.colorPrimary));
            ImageLoader.loadWithTransform(player.getAvatar(), tHolder.avatar,
                    transform, R.mipmap.icon_default_avatar);
        } else {
            ImageLoader.load(player != null ? player.getAvatar() : null, tHolder.avatar);
        }

        tHolder.rank.setText(String.valueOf(rank.getRank()));

        // Visibility, background and badge are set on every bind because holders are recycled.
        // Without the reset for non-self rows, a reused row would keep the user's own highlight.
        // INVISIBLE keeps a missing player's space in the layout.
        tHolder.nickname.setVisibility(player != null ? View.VISIBLE : View.INVISIBLE);
        tHolder.avatar.setVisibility(player != null ? View.VISIBLE : View.INVISIBLE);
        tHolder.itemView.setBackgroundResource(self ? R.drawable.shape_white_bg_10 : R.color.transparent);
        tHolder.selfBadge.setVisibility(self ? View.VISIBLE : View.INVISIBLE);
        tHolder.clickHandler.bind(tHolder, i, listener);
    }


    /**
     * Caches the row's child views, looked up once by id, and one click listener reused across
     * binds.
     */
    public static class DurationRankHolder extends RecyclerView.ViewHolder {

        public TextView nickname;
        public ImageView avatar;
        public TextView rank;
        public ImageView selfBadge;

        public TextView duration;
        public View itemView;

        public DurationRankHolder.RankClickListener clickHandler;

        public DurationRankHolder(Context context, View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            rank = itemView.findViewById(R.id.rank);
            duration = itemView.findViewById(R.id.duration);
            selfBadge = itemView.findViewById(R.id.self);
            clickHandler = new DurationRankHolder.RankClickListener();
        }


        /**
         * Holds the position and listener from the latest bind, and bind installs this object as
         * the click listener of the whole row.
         */
        public static class RankClickListener implements View.OnClickListener {
            public DurationRankHolder holder;
            public int position;
            public OnRankItemClickListener listener;

            public RankClickListener() {
            }

            public void bind(DurationRankHolder holder, int position, OnRankItemClickListener listener) {
                this.holder = holder;
                this.position = position;
                this.listener = listener;
                this.holder.itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clicks that ClickUtils.isFastClick flags for this view id are dropped before the
                // listener is called.
                if (ClickUtils.isFastClick(v.getId())) return;
                listener.onItemClick(position);
            }
        }
    }
}

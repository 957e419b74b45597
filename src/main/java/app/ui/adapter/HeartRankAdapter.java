/*
 * Binds HeartRank entries to RecyclerView rows showing the rank, the heart count, and the
 * controller's nickname and avatar, with row clicks sent to a listener fixed at construction. A
 * rank's controller may be null, and such rows keep their layout space but hide the name and
 * avatar. The row whose controller id equals UserSession.getUserId() is marked as the user's own
 * with a bordered avatar, a white background and a badge. Each holder keeps one
 * HeartRankClickListener that every bind updates with the current position.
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
import app.core.transform.BorderedCircleTransform;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.HeartRank;

import java.util.List;

public class HeartRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<HeartRank> ranks;
    public final Context context;
    public final OnHeartRankItemClickListener listener;

    public interface OnHeartRankItemClickListener {
        void onItemClick(int position);
    }

    public HeartRankAdapter(Context context, List<HeartRank> data, OnHeartRankItemClickListener listener) {
        this.context = context;
        this.ranks = data;
        this.listener = listener;
    }

    @Override
    public HeartRankHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.heart_rank_list_item, viewGroup, false);
        return new HeartRankHolder(context, view);
    }


    @Override
    public int getItemCount() {
        return ranks.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        HeartRank rank = ranks.get(i);
        HeartRankHolder tHolder = (HeartRankHolder) holder;
        // Concatenating with the empty string turns the heart value into text whatever its type.
        tHolder.heart.setText("" + rank.getHeart());
        HeartRank.ControllerBean controller = rank.getController();
        // self is true only when a controller exists, so controller is non-null inside the self
        // branch. That branch draws the avatar with BorderedCircleTransform in the primary color
        // and passes the default avatar resource.
        boolean self = controller != null && controller.getUserId().equals(UserSession.getUserId());
        // A rank without a controller gets no name and no avatar; both are hidden below.
        tHolder.nickname.setText(controller != null ? controller.getNickname() : null);
        if (self) {
            BorderedCircleTransform transform = new BorderedCircleTransform(context, 2, context.getResources().getColor(R.color.colorPrimary));
            ImageLoader.loadWithTransform(controller.getAvatar(), tHolder.avatar,
                    transform, R.mipmap.icon_default_avatar);
        } else {
            ImageLoader.load(controller != null ? controller.getAvatar() : null, tHolder.avatar);
        }

        tHolder.rank.setText(String.valueOf(rank.getRank()));

        // Visibility, background and badge are set on every bind because holders are recycled.
        // Skipping the reset for non-self rows would leave a reused row highlighted.
        tHolder.nickname.setVisibility(controller != null ? View.VISIBLE : View.INVISIBLE);
        tHolder.avatar.setVisibility(controller != null ? View.VISIBLE : View.INVISIBLE);
        tHolder.itemView.setBackgroundResource(self ? R.drawable.shape_white_bg_10 : R.color.transparent);
        tHolder.selfBadge.setVisibility(self ? View.VISIBLE : View.INVISIBLE);
        tHolder.clickHandler.bind(tHolder, i, listener);
    }


    /**
     * Caches the child views, looked up once by id, plus the single click listener.
     */
    public static class HeartRankHolder extends RecyclerView.ViewHolder {

        public TextView nickname;
        public ImageView avatar;
        public TextView rank;
        public ImageView selfBadge;

        public TextView heart;
        public View itemView;

        public HeartRankHolder.HeartRankClickListener clickHandler;

        public HeartRankHolder(Context context, View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            rank = itemView.findViewById(R.id.rank);
            selfBadge = itemView.findViewById(R.id.self);
            heart = itemView.findViewById(R.id.heart);
            clickHandler = new HeartRankHolder.HeartRankClickListener();
        }


        /**
         * Keeps the position and listener of the last bind and attaches itself to the whole row.
         */
        public static class HeartRankClickListener implements View.OnClickListener {
            public HeartRankHolder holder;
            public int position;
            public OnHeartRankItemClickListener listener;

            public HeartRankClickListener() {
            }

            public void bind(HeartRankHolder holder, int position, OnHeartRankItemClickListener listener) {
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

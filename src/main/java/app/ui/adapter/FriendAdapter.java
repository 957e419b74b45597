/*
 * Shows V2TIMFriendInfo friend entries in a RecyclerView, each row with the profile nickname and
 * face image. The listener is set separately through setListener and read on each bind, so it must
 * be set before rows are bound for their clicks to reach it. Each FriendHolder owns one
 * FriendClickListener, which bind attaches to both the avatar and the name views. Only those two
 * areas respond to clicks, not the whole row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.ClickUtils;
import app.util2.ImageLoader;

import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMFriendInfo;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {


    public List<V2TIMFriendInfo> friends = null;
    public OnFriendItemClickListener listener;

    public FriendAdapter(Context context, List<V2TIMFriendInfo> data) {
        this.friends = data;
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        V2TIMFriendInfo bean = friends.get(position);
        holder.name.setText(bean.getUserProfile().getNickName());
        ImageLoader.load(bean.getUserProfile().getFaceUrl(), holder.avatar);
        // Passes the listener current at bind time, so rows bound before setListener keep the old
        // value until they are rebound.
        FriendHolder.getClickHandler(holder).bind(holder, position, listener);
    }

    /**
     * RecyclerView's default payload overload calls the two-argument onBindViewHolder, so partial
     * updates do a full rebind.
     */
    @Override
    public void onBindViewHolder(FriendHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_friend_list_item, parent, false);
        return new FriendHolder(v);
    }

    public void setListener(OnFriendItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnFriendItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public static class FriendHolder extends RecyclerView.ViewHolder {


        public ImageView avatar;
        public TextView name;
        public FriendAdapter.FriendHolder.FriendClickListener clickHandler;

        public FriendHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.friend_avatar);
            name = itemView.findViewById(R.id.friend_name);
            clickHandler = new FriendAdapter.FriendHolder.FriendClickListener();
        }

        public static FriendAdapter.FriendHolder.FriendClickListener getClickHandler(FriendAdapter.FriendHolder holder) {
            return holder.clickHandler;
        }


        /**
         * Saves the latest position and listener, and the same instance serves both the avatar and
         * the name. onClick ignores clicks that ClickUtils.isFastClick flags for the clicked
         * view's id before reporting the position.
         */
        public static class FriendClickListener implements View.OnClickListener {
            public FriendAdapter.FriendHolder holder;
            public int position;
            public FriendAdapter.OnFriendItemClickListener listener;

            public FriendClickListener() {
            }

            public void bind(FriendAdapter.FriendHolder holder, int position, FriendAdapter.OnFriendItemClickListener listener) {
                this.holder = holder;
                this.position = position;
                this.listener = listener;
                holder.avatar.setOnClickListener(this);
                this.holder.name.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v.getId())) return;
                listener.onItemClick(position);
            }

        }
    }
}

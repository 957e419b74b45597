/*
 * Shows users from a RelationUserBean list in relation_user_list_item rows with avatar, nickname,
 * signature and a chat button. Each holder keeps a back reference to the adapter so its click
 * listener can reach the adapter's context through the static getContext accessor. Tapping the row
 * or the avatar opens UserProfileActivity for that user. Tapping the chat button first checks
 * UserSession for a chat block action, then either shows the block popup or opens a chat.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.UserSession;
import app.action.AppHelper;
import app.util2.ClickUtils;
import app.util2.ImageLoader;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.RelationUserBean;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.constants.UserBlockAction;

import java.util.List;

public class RelationUserAdapter extends RecyclerView.Adapter<RelationUserAdapter.RelationUserViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept by reference; getItemCount and onBindViewHolder read it directly.
     */
    private List<RelationUserBean> users = null;
    private int mode = 0;

    public RelationUserAdapter(Context context, int mode, List<RelationUserBean> users) {
        this.context = context;
        this.users = users;
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RelationUserViewHolder holder, int position) {
        RelationUserBean user = users.get(position);
        ImageLoader.loadImage(user.getAvatar(), holder.avatar);
        holder.nickname.setText(user.getNickname());
        holder.signature.setText(user.getSignature());

        // Rebinding attaches the shared listener to the user currently shown by this recycled
        // holder.
        holder.clickListener.bind(holder, user);

        if (mode == 0) {
            holder.chatButton.setText(R.string.chat);
        } else {
            holder.chatButton.setText(R.string.chat);
        }
    }

    @Override
    public RelationUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.relation_user_list_item, parent, false);
        // Passing the adapter lets the nested static classes reach its context.
        return new RelationUserViewHolder(this, rowView);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class RelationUserViewHolder extends RecyclerView.ViewHolder {
        RelationUserAdapter adapter;
        RelationClickListener clickListener;

        View rowView;
        ImageView avatar;
        TextView nickname;
        TextView signature;
        Button chatButton;

        public RelationUserViewHolder(RelationUserAdapter adapter, View rowView) {
            super(rowView);
            this.adapter = adapter;
            this.rowView = rowView;
            this.avatar = rowView.findViewById(R.id.user_avatar);
            this.nickname = rowView.findViewById(R.id.user_nickname);
            this.signature = rowView.findViewById(R.id.user_signature);
            this.chatButton = rowView.findViewById(R.id.action_button);

            this.clickListener = new RelationClickListener();
        }

        /**
         * One instance per holder handles the row, avatar and chat button, telling them apart by
         * view reference.
         */
        private static class RelationClickListener implements View.OnClickListener {
            RelationUserViewHolder holder;
            RelationUserBean user = null;

            /**
             * Stores the user itself rather than a position, so a click acts on the user bound
             * most recently.
             */
            void bind(RelationUserViewHolder holder, RelationUserBean user) {
                this.holder = holder;
                this.user = user;

                this.holder.rowView.setOnClickListener(this);
                this.holder.avatar.setOnClickListener(this);
                this.holder.chatButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Taps that ClickUtils.isFastClick reports for this view's id are ignored.
                if (ClickUtils.isFastClick(view.getId())) {
                    return;
                }
                if (view == this.holder.chatButton) {
                    startChat(this.user);
                } else if (view == this.holder.avatar || view == this.holder.rowView) {
                    // The profile screen receives the user id under the "extra.user_id" key.
                    Intent intent = new Intent(RelationUserAdapter.getContext(this.holder.adapter), UserProfileActivity.class);
                    intent.putExtra("extra.user_id", user.getUserId());
                    RelationUserAdapter.getContext(this.holder.adapter).startActivity(intent);
                }
            }

            /**
             * Both branches cast the adapter context to BaseActivity, so the adapter must be built
             * with a BaseActivity context or this throws ClassCastException.
             */
            private void startChat(RelationUserBean user) {
                // check if chat is blocked
                UserBlockActionResult blockAction = UserSession.getBlockAction(UserBlockAction.CHAT);
                // A non-null block result means chatting is currently restricted, so the popup is
                // shown instead of opening a chat.
                if (blockAction != null) {
                    AppHelper.showBlockActionPopup((BaseActivity) RelationUserAdapter.getContext(this.holder.adapter), blockAction, null);
                } else {
                    // The chat is opened with the user's love id and nickname, not with the user
                    // id used for profiles.
                    AppHelper.openChatWith((BaseActivity) RelationUserAdapter.getContext(this.holder.adapter), user.getLoveId(), user.getNickname());
                }
            }
        }
    }

    /**
     * Package-private accessor the nested listener uses to get the adapter's context.
     */
    static Context getContext(RelationUserAdapter adapter) {
        return adapter.context;
    }
}

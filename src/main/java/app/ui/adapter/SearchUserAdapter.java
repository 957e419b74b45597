/*
 * Renders SearchUserBean results in search_user_list_item rows with avatar, nickname, age, height,
 * signature and a follow toggle button. Binding formats age and height, shows the divider between
 * them only when both are present, and labels the button from the follow state. Each holder's
 * SearchClickListener stores the bound user and position; the button reports onFollowClick to the
 * listener set through setActionListener, while the row and avatar open UserProfileActivity.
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

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.common.response.SearchUserBean;

import app.util2.AgeCalculator;
import app.util2.ClickUtils;
import app.util2.ImageLoader;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.SearchUserViewHolder> {

    private final Context context;
    /**
     * Public and held by reference, so callers can swap or edit the list; they must notify the
     * adapter afterwards.
     */
    public List<SearchUserBean> users = null;
    /**
     * Stays null until setActionListener is called; a follow tap calls onFollowClick on whatever
     * listener was set when that row was last bound.
     */
    private SearchUserActionListener actionListener;

    public SearchUserAdapter(Context context, XRecyclerView recyclerView, List<SearchUserBean> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public void onBindViewHolder(SearchUserViewHolder holder, int position) {
        SearchUserBean user = users.get(position);
        // Height is read once so the same value controls both the text and the divider below.
        int heightValue = user.getHeight();
        String height = context.getResources().getString(R.string.user_height_value);
        if (heightValue > 0) {
            // Formats with the default locale; an empty string rather than GONE clears values from
            // recycled rows.
            height = String.format(height, user.getHeight());
            holder.height.setText(height);
        } else {
            holder.height.setText("");
        }
        String ageTag = context.getResources().getString(R.string.user_age_value);
        int age = AgeCalculator.getAge(user.getBirthday());
        if (age > 0) {
            holder.age.setText(String.format(ageTag, age));
        } else {
            holder.age.setText("");
        }

        // The divider is visible only when both values exist. Example: height 170 and age 0 give a
        // height text, an empty age text and a hidden divider.
        holder.divider.setVisibility((heightValue > 0 && age > 0) ? View.VISIBLE : View.GONE);
        // The button shows unfollow for users already followed and follow otherwise.
        if (user.isFollow()) {
            holder.actionButton.setText(R.string.unfollow);
        } else {
            holder.actionButton.setText(R.string.follow);
        }
        holder.signature.setText(user.getSignature());
        holder.nickname.setText(user.getNickname());

        ImageLoader.loadImage(user.getAvatar(), holder.avatar);
        // Passes the listener current at bind time, so a listener set later reaches a row only
        // once it is bound again.
        holder.clickListener.bind(holder, actionListener, user, position);
    }

    @Override
    public SearchUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_list_item, parent, false);
        return new SearchUserViewHolder(this, rowView);
    }

    /**
     * Set this before rows are bound; rows bound earlier keep the earlier listener.
     */
    public void setActionListener(SearchUserActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class SearchUserViewHolder extends RecyclerView.ViewHolder {
        SearchUserAdapter adapter;
        SearchClickListener clickListener;

        View divider;
        View rowView;
        ImageView avatar;
        TextView nickname;
        TextView age;
        TextView height;
        TextView signature;
        Button actionButton;

        public SearchUserViewHolder(SearchUserAdapter adapter, View rowView) {
            super(rowView);
            this.adapter = adapter;
            this.rowView = rowView;
            this.avatar = rowView.findViewById(R.id.user_avatar);
            this.age = rowView.findViewById(R.id.user_age);
            this.height = rowView.findViewById(R.id.user_height);
            this.divider = rowView.findViewById(R.id.divider);
            this.nickname = rowView.findViewById(R.id.user_nickname);
            this.signature = rowView.findViewById(R.id.user_signature);
            this.actionButton = rowView.findViewById(R.id.action_button);

            this.clickListener = new SearchClickListener();
        }

        private static class SearchClickListener implements View.OnClickListener {
            SearchUserViewHolder holder;
            SearchUserActionListener listener;
            SearchUserBean user = null;
            int position;

            /**
             * Records holder, listener, user and position for the next click and registers on the
             * row, avatar and action button.
             */
            void bind(SearchUserViewHolder holder, SearchUserActionListener listener, SearchUserBean user, int position) {
                this.holder = holder;
                this.listener = listener;
                this.user = user;
                this.position = position;

                this.holder.rowView.setOnClickListener(this);
                this.holder.avatar.setOnClickListener(this);
                this.holder.actionButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Taps that ClickUtils.isFastClick reports for this view's id are ignored.
                if (ClickUtils.isFastClick(view.getId())) {
                    return;
                }
                // The follow action goes to the listener by position, while profile opening uses
                // the stored user directly.
                if (view == this.holder.actionButton) {
                    this.listener.onFollowClick(position);
                } else if (view == this.holder.avatar || view == this.holder.rowView) {
                    Intent intent = new Intent(SearchUserAdapter.getContext(this.holder.adapter), UserProfileActivity.class);
                    // The profile screen receives the user id under the "extra.user_id" key.
                    intent.putExtra("extra.user_id", user.getUserId());
                    SearchUserAdapter.getContext(this.holder.adapter).startActivity(intent);
                }
            }
        }
    }

    public interface SearchUserActionListener {
        void onFollowClick(int position);
    }

    /**
     * Package-private accessor the nested listener uses to reach the adapter's context.
     */
    static Context getContext(SearchUserAdapter adapter) {
        return adapter.context;
    }
}

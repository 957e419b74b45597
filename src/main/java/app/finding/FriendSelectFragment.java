/*
 * Shows the signed-in user's IM friends in a three-column grid, with share buttons and an
 * empty-state button. onCreateView builds the grid with an empty adapter and asks the Tencent IM
 * friendship manager for the friend list. friendsCallback fills the adapter and keeps the same
 * list in friends, so a tapped position can be mapped back to a friend. A friend tap opens a chat
 * unless chat is blocked, then finishes the host. Every button tap first copies targetId to the
 * clipboard, then either opens MainActivity or shows a channel tip and calls the host's
 * showInviteState.
 */
package app.finding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import base.ui.BaseFragment;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;
import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.ui.TitleBar;

import app.action.AppHelper;
import app.core.UserSession;
import app.ui.adapter.FriendAdapter;
import app.util2.AppUtils;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cast to Activity, BaseActivity or GameHyperLinksPlayerActivity depending
     * on the path, so the host must be all three for every path to work.
     */
    public Context context;
    public TitleBar titleBar;
    public XRecyclerView friendList;
    public LinearLayout emptyView;
    public FriendAdapter friendAdapter;
    /**
     * Text copied to the clipboard on any button tap; until setTargetId gives it a non-empty
     * value, every tap ends at the failure toast.
     */
    public String targetId;
    /**
     * Holds the list the last friendsCallback delivered; adapter positions index into it in the
     * same order.
     */
    public List<V2TIMFriendInfo> friends;

    public final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity) context).finish();
        }
    };

    public final V2TIMValueCallback<List<V2TIMFriendInfo>> friendsCallback = new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
        @Override
        public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
            // The adapter contents are replaced, not appended, so a repeated fetch does not
            // duplicate friends.
            friendAdapter.friends.clear();
            friendAdapter.friends.addAll(v2TIMFriendInfos);
            friendAdapter.notifyDataSetChanged();

            friends = v2TIMFriendInfos;
            // The item listener is attached only here, once data have arrived.
            friendAdapter.setListener(friendItemClickListener);
        }

        // On error the adapter stays empty, so the empty view stays shown.
        @Override
        public void onError(int i, String s) {

        }
    };

    public final FriendAdapter.OnFriendItemClickListener friendItemClickListener = new FriendAdapter.OnFriendItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // A non-null result means chat is blocked for this user: the popup is shown and no
            // chat is opened.
            UserBlockActionResult res = UserSession.getBlockAction(UserBlockAction.CHAT);
            if (res != null) {
                AppHelper.showBlockActionPopup((BaseActivity) context, res, null);
                return;
            }

            V2TIMFriendInfo info = friends.get(position);
            // After the chat opens the host is finished, so the user does not come back to this
            // picker.
            AppHelper.openChatWith(context, info.getUserID(), info.getUserProfile().getNickName());
            ((BaseActivity) context).finish();
        }
    };

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(titleBar, false)
                .statusBarDarkFont(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_controller, null);
        v.findViewById(R.id.close_btn).setOnClickListener(closeClickListener);
        emptyView = v.findViewById(R.id.friend_list_empty_view);
        emptyView.findViewById(R.id.btn_go_send_finding).setOnClickListener(this);

        friendList = v.findViewById(R.id.friend_list);
        v.findViewById(R.id.share_weixin).setOnClickListener(this);
        v.findViewById(R.id.share_qq).setOnClickListener(this);
        v.findViewById(R.id.share_fanka).setOnClickListener(this);
        v.findViewById(R.id.share_blued).setOnClickListener(this);
        v.findViewById(R.id.share_copy_link).setOnClickListener(this);

        friendAdapter = new FriendAdapter(context, new ArrayList<>());
        // Three friends per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        friendList.setLayoutManager(layoutManager);
        friendList.setAdapter(friendAdapter);
        friendList.setLoadingMoreEnabled(false);
        friendList.setPullRefreshEnabled(false);
        // XRecyclerView shows emptyView while the adapter has no items, which covers the wait for
        // the friend list and the error case.
        friendList.setEmptyView(emptyView);

        // Asynchronous; the result lands in friendsCallback. This runs on every view creation.
        V2TIMManager.getFriendshipManager().getFriendList(friendsCallback);

        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // These checks run before the id switch, so the empty-state button also needs a targetId
        // and a successful copy.
        if (AppUtils.isEmpty(this.targetId)) {
            ToastUtils.showLongToastById(R.string.share_failed);
            return;
        }

        if (!AppUtils.copyToClipboard(context, this.targetId)) {
            ToastUtils.showLongToastById(R.string.share_failed);
            return;
        }

        int id = v.getId();

        // This branch returns before showInviteState because the host is being finished.
        if (id == R.id.btn_go_send_finding) {
            // 去发布唠嗑页
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra("extra.start.fragment", 1);
            context.startActivity(mainIntent);
            ((BaseActivity) context).finish();
            return;
        } else if (id == R.id.share_weixin) {
            ToastUtils.showLongToastById(R.string.share_weixin_tip);
        } else if (id == R.id.share_qq) {
            ToastUtils.showLongToastById(R.string.share_qq_tip);
        } else if (id == R.id.share_fanka) {
            ToastUtils.showLongToastById(R.string.share_fanka_tip);
        } else if (id == R.id.share_blued) {
            ToastUtils.showLongToastById(R.string.share_blued_tip);
        } else if (id == R.id.share_copy_link) {
            ToastUtils.showLongToastById(R.string.share_copy_link_tip);
        }

        ((GameHyperLinksPlayerActivity) context).showInviteState();
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}

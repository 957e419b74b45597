/*
 * Waiting screen for an outgoing game invite sent through Tencent IM signaling. The host supplies
 * inviteId and invitation before use. The close button cancels the invite with the invitation as
 * JSON and, whatever the outcome, sets result code 1000 with end status 2 and finishes. While the
 * view exists the fragment is on the default EventBus. An accepted event for this invite tells the
 * host to show its playing state, and rejected or timed-out events close the host. loadAvatar
 * fills the avatar once the view exists.
 */
package app.finding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.ui.BaseFragment;

import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;
import com.britenix.ekou.common.response.GameInviteBean;

import app.game.message.GameIntents;
import app.invite.event.InvitationTimeoutEvent;
import app.invite.event.InviteeAcceptedEvent;
import app.invite.event.InviteeRejectedEvent;
import app.util2.ImageLoader;
import app.util2.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏邀请等待用户接收Fragment
 */
public class GameInviteFragment extends BaseFragment {
    public Context context;
    public ImageView avatarView;
    /**
     * Compared with the id on each incoming event; while it is null, no event matches.
     */
    public String inviteId;
    /**
     * Null until setInvitation; when set, it is serialized with Gson as the cancel payload.
     */
    public GameInviteBean invitation;

    public final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without an invitation there is nothing to cancel, so the host finishes with no
            // result set.
            if (invitation == null) {
                ((Activity) context).finish();
                return;
            }
            // 发送取消邀请
            V2TIMManager.getSignalingManager().cancel(inviteId, new Gson().toJson(invitation), new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    ((Activity)context).setResult(1000, GameIntents.createEndStatusIntent(2));
                    ToastUtils.showLongToastById(R.string.has_canceled);
                    ((Activity) context).finish();
                }

                // The error path mirrors success, so once the cancel call returns, the host closes
                // with end status 2 whether or not the cancel went through.
                @Override
                public void onError(int code, String desc) {
                    ((Activity)context).setResult(1000, GameIntents.createEndStatusIntent(2));
                    ToastUtils.showLongToastById(R.string.has_canceled);
                    ((Activity) context).finish();
                }
            });
        }
    };

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_outgoing_call, null);
        avatarView = v.findViewById(R.id.user_avatar);
        v.findViewById(R.id.close_btn).setOnClickListener(closeClickListener);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is tied to the view and undone in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setInvitation(GameInviteBean invitation) {
        this.invitation = invitation;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public void loadAvatar(String avatarUrl, String displayName) {
        // Calls made before onCreateView or after detaching do nothing and are not retried.
        if (this.isAdded() && this.avatarView != null) {
            ImageLoader.load(avatarUrl, avatarView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteeAcceptedEvent(InviteeAcceptedEvent event) {
        // The host is cast from context only while attached; the id check then drops events for
        // other invites.
        if (!this.isAdded()) return;
        if (!event.getInviteID().equals(this.inviteId)) return;
        // 游戏开始
        ((GameHyperLinksPlayerActivity) context).showPlayingState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteeRejectedEvent(InviteeRejectedEvent event) {
        // Only a matching invite sets the result with end status 3 and closes the host.
        if (!this.isAdded()) return;
        if (!event.getInviteID().equals(this.inviteId)) return;
        ((Activity) context).setResult(1000, GameIntents.createEndStatusIntent(3));
        ((Activity) context).finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationTimeoutEvent(InvitationTimeoutEvent event) {
        // Only a matching invite sets the result with end status 4 and closes the host.
        if (!this.isAdded()) return;
        if (!event.getInviteID().equals(this.inviteId)) return;
        ((Activity) context).setResult(1000, GameIntents.createEndStatusIntent(4));
        ((Activity) context).finish();
    }
}

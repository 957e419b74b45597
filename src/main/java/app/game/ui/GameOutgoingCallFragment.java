/*
 * Runs the calling side of a game invitation: shows the invitee's avatar and waits for the other
 * side to answer. The host sets invite and inviteId; between onViewCreated and onDestroyView the
 * fragment listens on the default EventBus for events matching inviteId. A rejection or timeout
 * sets result code 1000 with an end-status intent (3 or 4) and finishes the host; acceptance tells
 * GameHyperLinksPlayerActivity to show its playing state. The close button cancels through the
 * Tencent IM signaling manager, then sets status 2 and finishes whatever the result.
 */
package app.game.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util2.ImageLoader;
import app.util2.ToastUtils;
import app.invite.event.InvitationTimeoutEvent;
import app.invite.event.InviteeAcceptedEvent;
import app.invite.event.InviteeRejectedEvent;

import base.ui.BaseFragment;

import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.britenix.ekou.common.response.GameInviteBean;
import app.game.message.GameIntents;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameOutgoingCallFragment extends BaseFragment
{
    /**
     * Cast to Activity in every handler and to GameHyperLinksPlayerActivity on acceptance, so the
     * host must be that type.
     */
    public Context context;
    public ImageView avatarView;
    public String inviteId;
    public GameInviteBean invite;

    @Override
    public void initImmersionBar()
    {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    /**
     * The nickname argument is ignored. If the fragment is not added or has no view yet, the
     * avatar is dropped rather than kept for later.
     */
    public void showAvatar(String avatarUrl, String nickname)
    {
        if (this.isAdded() && this.avatarView != null) {
            ImageLoader.load(avatarUrl, avatarView);
        }
    }

    public void setInviteId(String inviteId)
    {
        this.inviteId = inviteId;
    }

    public void setInvite(GameInviteBean invite)
    {
        this.invite = invite;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getContext(), R.layout.fragment_game_outgoing_call, null);
        avatarView = view.findViewById(R.id.user_avatar);
        View closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(closeClickListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes only while a view exists; onDestroyView removes the subscription.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a rejection of this invitation sets the result and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteeRejectedEvent(InviteeRejectedEvent rejectedEvent)
    {
        // Returns before touching context once the fragment is detached, even if an event is still
        // delivered.
        if (!isAdded()) {
            return;
        }
        // equals is called on the event's id, so a null inviteId here never matches and the event
        // is ignored.
        if (!rejectedEvent.getInviteID().equals(inviteId)) {
            return;
        }
        ((Activity)context).setResult(1000, GameIntents.createEndStatusIntent(3));
        ((Activity)context).finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationTimeoutEvent(InvitationTimeoutEvent timeoutEvent)
    {
        // Same two guards as the rejection handler; a match finishes the host with end status 4
        // instead of 3.
        if (!isAdded()) {
            return;
        }
        if (!timeoutEvent.getInviteID().equals(inviteId)) {
            return;
        }
        ((Activity)context).setResult(1000, GameIntents.createEndStatusIntent(4));
        ((Activity)context).finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteeAcceptedEvent(InviteeAcceptedEvent acceptedEvent)
    {
        if (!isAdded()) {
            return;
        }
        // A match keeps the screen open and hands control to the host's playing state.
        if (!acceptedEvent.getInviteID().equals(inviteId)) {
            return;
        }
        ((GameHyperLinksPlayerActivity)context).showPlayingState();
    }

    // Without an invitation the screen just closes; otherwise the invitation is cancelled first
    public final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no invite there is nothing to cancel, so the screen closes without setting a
            // result.
            if (invite == null) {
                ((Activity)context).finish();
                return;
            }
            // Both callbacks do the same work (result 1000 with end status 2, a toast, then
            // finish), so closing ends with status 2 whether or not the cancel reaches the server.
            V2TIMManager.getSignalingManager().cancel(inviteId, new Gson().toJson(invite),new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    ((Activity)context).setResult(1000, GameIntents.createEndStatusIntent(2));
                    ToastUtils.showShortToastById(R.string.has_canceled);
                    ((Activity)context).finish();
                }

                @Override
                public void onSuccess() {
                    ((Activity)context).setResult(1000, GameIntents.createEndStatusIntent(2));
                    ToastUtils.showShortToastById(R.string.has_canceled);
                    ((Activity)context).finish();
                }
            });
        }
    };
}

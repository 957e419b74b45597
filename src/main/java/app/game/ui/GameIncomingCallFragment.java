/*
 * Runs the receiving side of a game invitation: shows the caller, lets the user accept or reject,
 * and closes when the invitation ends. The host sets invite and inviteId before use; showUserInfo
 * either writes straight to the views or buffers values that onViewCreated applies. Accept and
 * reject call the Tencent IM signaling manager with the invite serialized by Gson. Reject closes
 * the activity whatever the result; accept closes it only on error. Between onViewCreated and
 * onDestroyView the fragment listens on the default EventBus, filters events by inviteId, and
 * either finishes the host or asks it to show its info state.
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

import app.util2.ImageLoader;
import app.util2.AppUtils;
import app.util2.ToastUtils;
import app.invite.event.InvitationCancelledEvent;
import app.invite.event.InvitationTimeoutEvent;
import app.invite.event.InviteeAcceptedEvent;

import base.ui.BaseFragment;

import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.britenix.ekou.common.response.GameInviteBean;
import com.britenix.ekou.activity.GameHyperLinksControllerActivity;
import com.britenix.ekou.ui.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameIncomingCallFragment extends BaseFragment implements View.OnClickListener
{
    public ImageView acceptBtn;
    public ImageView rejectBtn;
    /**
     * Stored in onAttach and later cast to Activity, and to GameHyperLinksControllerActivity on
     * acceptance, so the host must be that activity type or the cast throws ClassCastException.
     */
    public Context context;
    public String inviteId;
    public ImageView avatarView;
    public TextView nicknameView;
    /**
     * These two values hold caller info that arrived before the views could show it; onViewCreated
     * applies them.
     */
    public String pendingAvatarUrl;
    public String pendingNickname;
    public TitleBar titleBar;
    /**
     * Sent as JSON in the signaling accept and reject calls.
     */
    public GameInviteBean invite;

    @Override
    public void initImmersionBar()
    {
        ImmersionBar.with(this)
                .titleBar(titleBar, false)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void setInvite(GameInviteBean invite)
    {
        this.invite = invite;
    }

    public void setInviteId(String inviteId)
    {
        this.inviteId = inviteId;
    }

    // Before the view is shown the values are kept and applied in onViewCreated
    public void showUserInfo(String avatarUrl, String nickname)
    {
        // isVisible is false both before the view exists and while it is hidden. In either case
        // the values are only buffered, and they stay unseen until the next onViewCreated.
        if (isVisible()) {
            ImageLoader.load(avatarUrl, avatarView);
            nicknameView.setText(nickname);
        } else {
            pendingAvatarUrl = avatarUrl;
            pendingNickname = nickname;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        if (vid == R.id.btn_reject) {
            // Error and success run the same two steps, so a reject always toasts and closes the
            // screen even if the server call fails.
            V2TIMManager.getSignalingManager().reject(inviteId, new Gson().toJson(invite),new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    ToastUtils.showShortToastById(R.string.has_reject);
                    ((Activity)context).finish();
                }

                @Override
                public void onSuccess() {
                    ToastUtils.showShortToastById(R.string.has_reject);
                    ((Activity)context).finish();
                }
            });
        } else if (vid == R.id.btn_accept) {
            // On success the screen stays open; the host switches state only when an
            // InviteeAcceptedEvent for this inviteId arrives.
            V2TIMManager.getSignalingManager().accept(inviteId, new Gson().toJson(invite), new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    ToastUtils.showShortToastById(R.string.establish_connection_fail);
                    ((Activity)context).finish();
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getContext(), R.layout.fragment_game_comming_call, null);
        titleBar = view.findViewById(R.id.title_bar);
        titleBar.setBackLayoutClickListener(backClickListener);
        avatarView = view.findViewById(R.id.user_avatar);
        nicknameView = view.findViewById(R.id.user_nickname);
        rejectBtn = view.findViewById(R.id.btn_reject);
        acceptBtn = view.findViewById(R.id.btn_accept);
        rejectBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so events never reach this fragment while
        // it has no view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationCancelledEvent(InvitationCancelledEvent canceledEvent)
    {
        // Events for other invitations are dropped. equals is called on the event's id, so a null
        // inviteId here never matches.
        if (!canceledEvent.getInviteID().equals(inviteId)) {
            return;
        }
        ToastUtils.showShortToastById(R.string.has_canceled);
        ((Activity)context).finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationTimeoutEvent(InvitationTimeoutEvent event)
    {
        if (!event.getInviteID().equals(inviteId)) {
            return;
        }
        ((Activity)context).finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteeAcceptedEvent(InviteeAcceptedEvent acceptedEvent)
    {
        // On a match the host switches to its info state instead of finishing.
        if (!acceptedEvent.getInviteID().equals(inviteId)) {
            return;
        }
        ((GameHyperLinksControllerActivity)context).showInfoState();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registers only once the views exist. Buffered caller info is then applied, skipping any
        // value that AppUtils.isEmpty reports as empty.
        EventBus.getDefault().register(this);
        if (!AppUtils.isEmpty(pendingAvatarUrl)) {
            ImageLoader.load(pendingAvatarUrl, avatarView);
        }
        if (!AppUtils.isEmpty(pendingNickname)) {
            nicknameView.setText(pendingNickname);
        }
    }

    // Going back from the title bar rejects the invitation
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reuses the reject button's click path, so the title bar's back action also sends the
            // signaling reject and closes the screen.
            rejectBtn.callOnClick();
        }
    };
}

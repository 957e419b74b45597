/*
 * Shows an incoming game invitation with the caller's avatar and name, and lets the user accept or
 * reject it through the IM SDK's signaling manager. The host sets the invitation object and its ID
 * through setInvite and setInviteId. Both signaling calls and all three event filters read these
 * values, so they must be set before either can match this invitation. Events on the default
 * EventBus are handled only while the view exists, and each handler drops events for other
 * invitation IDs. Cancellation, timeout, rejection and a failed accept all finish the host
 * activity, while an invitee-accepted event switches the host to its info state instead.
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

import app.invite.event.InvitationCancelledEvent;
import app.invite.event.InvitationTimeoutEvent;
import app.invite.event.InviteeAcceptedEvent;
import app.util2.ImageLoader;
import app.util2.ToastUtils;

import base.ui.BaseFragment;

import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.britenix.ekou.activity.GameHyperLinksControllerActivity;
import com.britenix.ekou.common.response.GameInviteBean;
import com.britenix.ekou.ui.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class CallInviteFragment extends BaseFragment implements View.OnClickListener {

    public TitleBar titleBar;
    public Context hostContext;
    public ImageView avatarView;
    public TextView nicknameView;
    public ImageView acceptButton;
    public ImageView rejectButton;
    public GameInviteBean invite;
    /**
     * Compared with each incoming event's invite ID. It is also sent as the ID in the accept and
     * reject signaling calls.
     */
    public String inviteId;
    // going back rejects the invitation
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through the reject button's own click handling, so pressing back sends the same
            // signaling reject and finishes the host when the callback returns.
            rejectButton.callOnClick();
        }
    };

    @Override
    public void initImmersionBar() {
        // Reads titleBar, which stays null until onCreateView assigns it.
        ImmersionBar.with(this)
                .titleBar(titleBar, false)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void setInvite(GameInviteBean invite) {
        this.invite = invite;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public void showCaller(String avatarUrl, String name) {
        // Returns silently when the fragment is not added. The image and text views are only
        // assigned in onCreateView.
        if (isAdded()) {
            ImageLoader.load(avatarUrl, avatarView);
            nicknameView.setText(name);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the signaling callbacks and event handlers can close the host. The casts below
        // require the host to be an Activity, and for the accepted event a
        // GameHyperLinksControllerActivity.
        hostContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reject:
                // The invitation is serialized with Gson as the data sent along with the reject.
                // Success and error are handled the same way: the same rejected message is shown
                // and the host finishes either way.
                V2TIMManager.getSignalingManager().reject(inviteId, new Gson().toJson(invite), new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showLongToastById(R.string.has_reject);
                        ((Activity) hostContext).finish();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtils.showLongToastById(R.string.has_reject);
                        ((Activity) hostContext).finish();
                    }
                });
                break;
            case R.id.btn_accept:
                // Nothing happens in the success callback itself; the screen changes only when an
                // InviteeAcceptedEvent with this invite ID arrives. A failed accept shows a
                // connection-failure message and closes the host.
                V2TIMManager.getSignalingManager().accept(inviteId, new Gson().toJson(invite), new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtils.showLongToastById(R.string.establish_connection_fail);
                        ((Activity) hostContext).finish();
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_comming_call, null);
        titleBar = view.findViewById(R.id.title_bar);
        // The back listener clicks rejectButton, which is assigned a few lines below. That is done
        // before the view is returned, so it is set before any back press can reach it.
        titleBar.setBackLayoutClickListener(backClickListener);
        avatarView = view.findViewById(R.id.user_avatar);
        nicknameView = view.findViewById(R.id.user_nickname);
        rejectButton = view.findViewById(R.id.btn_reject);
        acceptButton = view.findViewById(R.id.btn_accept);
        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroyView. The event handlers below depend on this
        // pairing.
        EventBus.getDefault().register(this);
    }

    /**
     * All three handlers run on the main thread, so they may touch views and finish the activity
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteeAcceptedEvent(InviteeAcceptedEvent event) {
        // The event's ID is the receiver of equals, so a null inviteId makes every event miss
        // instead of throwing.
        if (!event.getInviteID().equals(inviteId)) {
            return;
        }
        ((GameHyperLinksControllerActivity) hostContext).showInfoState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationCancelledEvent(InvitationCancelledEvent event) {
        if (!event.getInviteID().equals(inviteId)) {
            return;
        }
        ToastUtils.showLongToastById(R.string.has_canceled);
        ((Activity) hostContext).finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationTimeoutEvent(InvitationTimeoutEvent event) {
        // A timeout closes the host without a message, unlike cancellation.
        if (!event.getInviteID().equals(inviteId)) {
            return;
        }
        ((Activity) hostContext).finish();
    }
}

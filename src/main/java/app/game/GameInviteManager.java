/*
 * Connects IM signaling to the app for invitations of game type "1001" and pushes the user's own
 * profile to IM. One instance, from the holder class, owns one signaling listener; register adds
 * it to the signaling manager and unregister removes it. Cancel, accept and reject signals whose
 * data parses to that game type become EventBus events, timeouts are posted for every invite, and
 * new invitations start GameHyperLinksControllerActivity. updateSelfProfile copies profile fields
 * into a V2TIMUserFullInfo and sends it only while logged in.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.core.AppContext;
import app.game.message.GameActionListener;
import app.game.message.GameActionManager;
import app.invite.event.InvitationCancelledEvent;
import app.invite.event.InvitationTimeoutEvent;
import app.invite.event.InviteeAcceptedEvent;
import app.invite.event.InviteeRejectedEvent;
import app.util2.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.britenix.ekou.activity.GameHyperLinksControllerActivity;
import com.britenix.ekou.common.response.GameInviteBean;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.im.UserInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Listens for game invitation signaling and syncs the user's profile to IM.
 */
public class GameInviteManager {

    /**
     * Each invitation callback logs, then parses data; a null result or any other game type ends
     * the call without posting or starting anything.
     */
    private final V2TIMSignalingListener signalingListener = new V2TIMSignalingListener() {

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            super.onInvitationCancelled(inviteID, inviter, data);

            Logger.warn("UEKOU-GAME", "onInviteeAccepted inviteID:" + inviteID + " inviter:" + inviter + " data:" + data);

            GameInviteBean bean = parseInvite(data);
            if (bean == null || !"1001".equals(bean.getGameType())) {
                return;
            }
            EventBus.getDefault().post(new InvitationCancelledEvent(inviteID, inviter, data));
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            // Timeouts carry no data, so they are posted for every invite id without the game-type
            // check.
            super.onInvitationTimeout(inviteID, inviteeList);

            Logger.warn("UEKOU-GAME", "onInviteeAccepted inviteID:" + inviteID);

            EventBus.getDefault().post(new InvitationTimeoutEvent(inviteID, inviteeList));
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            super.onInviteeAccepted(inviteID, invitee, data);

            Logger.warn("UEKOU-GAME", "onInviteeAccepted inviteID:" + inviteID + " invitee:" + invitee + " data:" + data);
            GameInviteBean bean = parseInvite(data);

            if (bean == null || !"1001".equals(bean.getGameType())) {
                return;
            }
            EventBus.getDefault().post(new InviteeAcceptedEvent(inviteID, invitee, data));
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            super.onInviteeRejected(inviteID, invitee, data);

            Logger.warn("UEKOU-GAME", "onInviteeRejected inviteID:" + inviteID + " invitee:" + invitee + " data:" + data);

            GameInviteBean bean = parseInvite(data);
            if (bean == null || !"1001".equals(bean.getGameType())) {
                return;
            }

            EventBus.getDefault().post(new InviteeRejectedEvent(inviteID, invitee, data));
        }

        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            super.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data);
            Logger.warn("UEKOU-GAME", "onReceiveNewInvitation inviteID:" + inviteID + " inviter:" + inviter + " groupId:" + groupID + " data:" + data);

            GameInviteBean bean = parseInvite(data);
            if (bean == null || !"1001".equals(bean.getGameType())) {
                return;
            }

            // Unlike the other callbacks, a new invitation opens a screen instead of posting an
            // event.
            Context context = AppContext.getInstance().getContext();
            Intent intent = new Intent(context, GameHyperLinksControllerActivity.class);
            // NEW_TASK allows starting from a context that is not an Activity; REORDER_TO_FRONT
            // brings a running instance of the activity forward rather than adding another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The raw signal fields are passed on unchanged for the activity to act on.
            intent.putExtra("signaling_invite_id", inviteID);
            intent.putExtra("signaling_inviter_love_id", inviter);
            intent.putExtra("signaling_group_id", groupID);
            intent.putExtra("signaling_data", data);
            context.startActivity(intent);
        }
    };

    /**
     * The signal's data as an invitation; null when it is empty or not a JSON object.
     */
    private static GameInviteBean parseInvite(String data) {
        try {
            // A new Gson is made per call; malformed JSON throws JsonSyntaxException, which
            // becomes null here so each caller's null check drops the signal.
            return new Gson().fromJson(data, GameInviteBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static GameInviteManager getInstance() {
        return GameInviteManager.SingletonHolder.getInstance();
    }

    /**
     * Add and remove use the same listener field, so register and unregister must be called on
     * this same instance, which the singleton ensures.
     */
    public void register() {
        V2TIMSignalingManager manager = V2TIMManager.getSignalingManager();
        manager.addSignalingListener(signalingListener);
    }

    public void unregister() {
        V2TIMSignalingManager manager = V2TIMManager.getSignalingManager();
        manager.removeSignalingListener(signalingListener);
    }

    public void updateSelfProfile(UserProfileBean bean) {
        if (null == bean) {
            return;
        }
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        String faceUrl = bean.getAvatar();
        // An empty avatar leaves the IM face URL unset; a non-empty one is also stored in UserInfo
        // at once, before the login check.
        if (!TextUtils.isEmpty(faceUrl)) {
            info.setFaceUrl(faceUrl);
            UserInfo.getInstance().setAvatar(faceUrl);
        }
        // Any user may add this user as a friend without verification.
        info.setAllowType(V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
        info.setNickname(bean.getNickname());

        // Dashes are stripped and the remaining digits are stored as a long. If none is given or
        // nothing is left, the birthday stays unset.
        String birthDay = TextUtils.isEmpty(bean.getBirthday()) ? "" : bean.getBirthday().replace("-", "");
        // Example: a value of the form yyyy-MM-dd becomes the eight digits yyyyMMdd, stored as a
        // long. Any other non-digit character makes Long.parseLong throw NumberFormatException,
        // which this method does not catch.
        if (!TextUtils.isEmpty(birthDay)) {
            info.setBirthday(Long.parseLong(birthDay));
        }
        info.setSelfSignature(bean.getSignature());

        // When not logged in the profile is not sent, and only the UserInfo avatar set above has
        // taken effect.
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            return;
        }

        // Errors are only logged. On success the avatar and nickname are passed to
        // TUIKitConfigs, and the game action listener is notified if one is set.
        V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                Logger.error("UEKOU-GAME", "modifySelfProfile err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                // The avatar and nickname are copied into the UI kit's general config only after
                // IM has accepted the profile.
                TUIKitConfigs.getConfigs().getGeneralConfig().setUserFaceUrl(bean.getAvatar());
                TUIKitConfigs.getConfigs().getGeneralConfig().setUserNickname(bean.getNickname());
                GameActionListener listener = GameActionManager.getInstance().getListener();
                if (null != listener) {
                    listener.onAction();
                }
            }
        });
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded on the first getInstance
     * call, and JVM class initialization makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static final GameInviteManager INSTANCE = new GameInviteManager();

        public static GameInviteManager getInstance() {
            return INSTANCE;
        }
    }
}

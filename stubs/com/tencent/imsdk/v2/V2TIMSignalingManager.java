// Stand-in for the Tencent IM SDK (com.tencent.imsdk): signaling invitations between users of the in-memory service.
// A listener belongs to the user logged in when it is added; events go to the listeners of the users they concern
// (the invitee for new and cancelled invitations, the inviter for answers and the invitees for an acceptance,
// both for timeouts). Pending invitations
// are kept until answered, cancelled or timed out (timeout in seconds; 0 means none).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class V2TIMSignalingManager {
    static final int ERR_INVALID_INVITE_ID = 8010;
    static final int ERR_NO_PERMISSION = 8011;
    static final int ERR_IN_PEER_BLACKLIST = 20007;

    static final V2TIMSignalingManager INSTANCE = new V2TIMSignalingManager();

    private final Map<String, List<V2TIMSignalingListener>> listeners = new HashMap<>();
    private final Map<String, Invitation> pending = new HashMap<>();

    private static class Invitation {
        String inviter;
        List<String> invitees;
        String data;
        V2TIMOfflinePushInfo pushInfo;
        Runnable timeout;
    }

    private interface Event {
        void deliver(V2TIMSignalingListener listener);
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (!listeners.containsKey(me)) {
            listeners.put(me, new ArrayList<V2TIMSignalingListener>());
        }
        if (!listeners.get(me).contains(listener)) {
            listeners.get(me).add(listener);
        }
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        for (List<V2TIMSignalingListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private void deliver(String userID, final Event event) {
        if (!listeners.containsKey(userID)) {
            return;
        }
        for (final V2TIMSignalingListener l : new ArrayList<>(listeners.get(userID))) {
            V2TIMManager.post(() -> event.deliver(l));
        }
    }

    /** Returns the invitation id, or null when the invitation could not be sent (the callback tells why). */
    public String invite(String invitee, final String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
            int timeout, V2TIMCallback callback) {
        final String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (!V2TIMManager.USERS.containsKey(invitee)) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "user not found: " + invitee);
            return null;
        }
        if (V2TIMFriendshipManager.INSTANCE.isBlocked(invitee, me)) {
            V2TIMManager.fail(callback, ERR_IN_PEER_BLACKLIST, "in the invitee's blacklist");
            return null;
        }
        final String inviteID = UUID.randomUUID().toString();
        final Invitation invitation = new Invitation();
        invitation.inviter = me;
        invitation.invitees = Collections.singletonList(invitee);
        invitation.data = data;
        invitation.pushInfo = offlinePushInfo;
        pending.put(inviteID, invitation);
        if (timeout > 0) {
            invitation.timeout = () -> {
                if (pending.remove(inviteID) != null) {
                    deliver(me, l -> l.onInvitationTimeout(inviteID, invitation.invitees));
                    for (String id : invitation.invitees) {
                        deliver(id, l -> l.onInvitationTimeout(inviteID, invitation.invitees));
                    }
                }
            };
            V2TIMManager.postDelayed(invitation.timeout, timeout * 1000L);
        }
        V2TIMManager.succeed(callback);
        deliver(invitee, l -> l.onReceiveNewInvitation(inviteID, me, "", invitation.invitees, data));
        return inviteID;
    }

    /** Only the inviter may cancel; the invitees are told. */
    public void cancel(final String inviteID, final String data, V2TIMCallback callback) {
        final Invitation invitation = take(inviteID, true, callback);
        if (invitation != null) {
            for (String id : invitation.invitees) {
                deliver(id, l -> l.onInvitationCancelled(inviteID, invitation.inviter, data));
            }
        }
    }

    /** Only an invitee may accept; the inviter and the invitees (the accepting one too) are told. */
    public void accept(final String inviteID, final String data, V2TIMCallback callback) {
        final String me = V2TIMManager.getInstance().getLoginUser();
        Invitation invitation = take(inviteID, false, callback);
        if (invitation != null) {
            deliver(invitation.inviter, l -> l.onInviteeAccepted(inviteID, me, data));
            for (String id : invitation.invitees) {
                deliver(id, l -> l.onInviteeAccepted(inviteID, me, data));
            }
        }
    }

    /** Only an invitee may reject; the inviter is told. */
    public void reject(final String inviteID, final String data, V2TIMCallback callback) {
        final String me = V2TIMManager.getInstance().getLoginUser();
        Invitation invitation = take(inviteID, false, callback);
        if (invitation != null) {
            deliver(invitation.inviter, l -> l.onInviteeRejected(inviteID, me, data));
        }
    }

    /** Ends a pending invitation for its inviter (byInviter) or one of its invitees; null after a failure. */
    private Invitation take(String inviteID, boolean byInviter, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        Invitation invitation = pending.get(inviteID);
        if (invitation == null) {
            V2TIMManager.fail(callback, ERR_INVALID_INVITE_ID, "invalid inviteID: " + inviteID);
            return null;
        }
        if (me == null || (byInviter ? !me.equals(invitation.inviter) : !invitation.invitees.contains(me))) {
            V2TIMManager.fail(callback, ERR_NO_PERMISSION, "no permission on inviteID: " + inviteID);
            return null;
        }
        pending.remove(inviteID);
        if (invitation.timeout != null) {
            V2TIMManager.cancel(invitation.timeout);
        }
        V2TIMManager.succeed(callback);
        return invitation;
    }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk): friends and blacklists of every user, kept in memory. All
// calls act for the logged-in user.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each user's friends (friend id to remark, in insertion order) and blacklist in in-memory
 * maps, and acts for the user V2TIMManager reports as logged in, failing with the not-logged-in
 * error when there is none. friendsOf and blacklistOf create an empty entry for any id they are
 * given, so even a read, or a removal for an unknown id, adds that id to the maps.
 */
public class V2TIMFriendshipManager {
    public static final int V2TIM_FRIEND_TYPE_BOTH = 2;

    static final int ERR_IN_SELF_BLACKLIST = 30515;
    static final int ERR_PEER_DENY_ANY = 30516;
    static final int ERR_IN_PEER_BLACKLIST = 30525;
    static final int ERR_PENDING_CONFIRM = 30539;

    static final V2TIMFriendshipManager INSTANCE = new V2TIMFriendshipManager();

    /** owner -> (friend id -> remark) */
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    /** owner -> blacklisted ids */
    private final Map<String, Set<String>> blacklists = new HashMap<>();

    private Map<String, String> friendsOf(String owner) {
        if (!friends.containsKey(owner)) {
            friends.put(owner, new LinkedHashMap<String, String>());
        }
        return friends.get(owner);
    }

    private Set<String> blacklistOf(String owner) {
        if (!blacklists.containsKey(owner)) {
            blacklists.put(owner, new LinkedHashSet<String>());
        }
        return blacklists.get(owner);
    }

    /** True when owner has put userID on the blacklist. */
    boolean isBlocked(String owner, String userID) {
        return blacklistOf(owner).contains(userID);
    }

    String remarkOf(String owner, String userID) {
        return friendsOf(owner).get(userID);
    }

    private static String me() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (me() == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendInfo> result = new ArrayList<>();
        for (Map.Entry<String, String> e : friendsOf(me()).entrySet()) {
            result.add(new V2TIMFriendInfo(e.getKey(), e.getValue()));
        }
        V2TIMManager.succeed(callback, result);
    }

    /** Both users become friends when the target allows anyone; the result code tells why not otherwise. */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String me = me();
        String id = application.getUserID();
        if (me == null || !V2TIMManager.USERS.containsKey(id)) {
            V2TIMManager.fail(callback, me == null ? V2TIMManager.ERR_SDK_NOT_LOGGED_IN : V2TIMManager.ERR_INVALID_PARAMETERS,
                    me == null ? "not logged in" : "user not found: " + id);
            return;
        }
        int code = 0;
        if (isBlocked(me, id)) {
            code = ERR_IN_SELF_BLACKLIST;
        } else if (isBlocked(id, me)) {
            code = ERR_IN_PEER_BLACKLIST;
        } else if (V2TIMManager.USERS.get(id).getAllowType() == V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY) {
            code = ERR_PEER_DENY_ANY;
        } else if (V2TIMManager.USERS.get(id).getAllowType() == V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM) {
            // Unlike the Tencent IM SDK, which leaves a friend application here that the peer can
            // later accept, nothing is recorded, so a user who needs confirmation is never added
            // by this call.
            code = ERR_PENDING_CONFIRM;
        } else {
            if (!friendsOf(me).containsKey(id)) friendsOf(me).put(id, null);
            if (!friendsOf(id).containsKey(me)) friendsOf(id).put(me, null);
        }
        V2TIMManager.succeed(callback, new V2TIMFriendOperationResult(id, code, code == 0 ? "OK" : "not added"));
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
            V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        String me = me();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendOperationResult> result = new ArrayList<>();
        for (String id : userIDList) {
            friendsOf(me).remove(id);
            if (deleteType == V2TIM_FRIEND_TYPE_BOTH) {
                friendsOf(id).remove(me);
            }
            result.add(new V2TIMFriendOperationResult(id, 0, "OK"));
        }
        V2TIMManager.succeed(callback, result);
    }

    /** Sets the remark of a friend; fails for a user who is not a friend. */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        String me = me();
        if (me == null || !friendsOf(me).containsKey(info.getUserID())) {
            V2TIMManager.fail(callback, me == null ? V2TIMManager.ERR_SDK_NOT_LOGGED_IN : V2TIMManager.ERR_INVALID_PARAMETERS,
                    me == null ? "not logged in" : "not a friend: " + info.getUserID());
            return;
        }
        friendsOf(me).put(info.getUserID(), info.getFriendRemark());
        V2TIMManager.succeed(callback);
    }

    /** Blacklisting a user also ends the friendship on both sides. */
    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        String me = me();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendOperationResult> result = new ArrayList<>();
        for (String id : userIDList) {
            blacklistOf(me).add(id);
            friendsOf(me).remove(id);
            friendsOf(id).remove(me);
            result.add(new V2TIMFriendOperationResult(id, 0, "OK"));
        }
        V2TIMManager.succeed(callback, result);
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        String me = me();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendOperationResult> result = new ArrayList<>();
        for (String id : userIDList) {
            blacklistOf(me).remove(id);
            result.add(new V2TIMFriendOperationResult(id, 0, "OK"));
        }
        V2TIMManager.succeed(callback, result);
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (me() == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendInfo> result = new ArrayList<>();
        for (String id : blacklistOf(me())) {
            result.add(new V2TIMFriendInfo(id, null));
        }
        V2TIMManager.succeed(callback, result);
    }
}

// Stand-in for the Tencent IM SDK (com.tencent.imsdk): one user's one-to-one conversation with a peer: its messages
// (oldest first) and unread count.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    final String owner;
    final String userID;
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unreadCount;

    V2TIMConversation(String owner, String userID) {
        this.owner = owner;
        this.userID = userID;
    }

    /**
     * Always C2C here; the Tencent IM SDK also reports V2TIM_GROUP.
     */
    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Always null here; the SDK returns it for group conversations.
     */
    public String getGroupID() {
        return null;
    }

    /** The friend remark, else the nickname, else the user id. */
    public String getShowName() {
        String remark = V2TIMFriendshipManager.INSTANCE.remarkOf(owner, userID);
        if (remark != null && !remark.isEmpty()) {
            return remark;
        }
        String nick = V2TIMManager.profileOf(userID).getNickName();
        return nick != null && !nick.isEmpty() ? nick : userID;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}

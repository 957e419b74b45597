// Stand-in for the Tencent IM SDK (com.tencent.imsdk): creates and sends one-to-one messages of the in-memory
// service. A sent message goes into the conversations of both users (unread for the receiver) and to the message
// listeners of the receiver; a listener belongs to the user logged in when it is added. Groups are not kept.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class V2TIMMessageManager {
    static final int ERR_IN_PEER_BLACKLIST = 20007;

    static final V2TIMMessageManager INSTANCE = new V2TIMMessageManager();

    private final Map<String, List<V2TIMAdvancedMsgListener>> listeners = new HashMap<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (!listeners.containsKey(me)) {
            listeners.put(me, new ArrayList<V2TIMAdvancedMsgListener>());
        }
        if (!listeners.get(me).contains(listener)) {
            listeners.get(me).add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        for (List<V2TIMAdvancedMsgListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        msg.textElem = new V2TIMTextElem(text);
        return msg;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        msg.customElem = new V2TIMCustomElem();
        msg.customElem.setData(data);
        return msg;
    }

    /** A new unsent message with the same content as message. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = message.elemType;
        msg.textElem = message.textElem;
        msg.customElem = message.customElem;
        msg.mergerElem = message.mergerElem;
        return msg;
    }

    /**
     * compatibleText is ignored here, while in the Tencent IM SDK it is the text shown by clients
     * that cannot display merged messages.
     */
    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList,
            String compatibleText) {
        V2TIMMessage msg = new V2TIMMessage();
        msg.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_MERGER;
        msg.mergerElem = new V2TIMMergerElem(title, abstractList, messageList);
        return msg;
    }

    /** Sends message from the logged-in user to receiver; returns the message id, or null after a failure. */
    public String sendMessage(final V2TIMMessage message, String receiver, String groupID, int priority,
            boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, V2TIMValueCallback<V2TIMMessage> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (groupID != null || !V2TIMManager.USERS.containsKey(receiver)) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "no such user: " + receiver);
            return null;
        }
        if (V2TIMFriendshipManager.INSTANCE.isBlocked(receiver, me)) {
            V2TIMManager.fail(callback, ERR_IN_PEER_BLACKLIST, "in the receiver's blacklist");
            return null;
        }
        message.msgID = UUID.randomUUID().toString();
        message.sender = me;
        message.receiver = receiver;
        message.timestamp = System.currentTimeMillis() / 1000;
        V2TIMConversationManager.INSTANCE.store(me, receiver, message, false);
        V2TIMConversationManager.INSTANCE.store(receiver, me, message, true);
        V2TIMManager.succeed(callback, message);
        if (listeners.containsKey(receiver)) {
            for (final V2TIMAdvancedMsgListener l : new ArrayList<>(listeners.get(receiver))) {
                V2TIMManager.post(() -> l.onRecvNewMessage(message));
            }
        }
        return message.msgID;
    }

    /** Messages with userID older than lastMsg (all when null), newest first, at most count. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
            V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMMessage> all = V2TIMConversationManager.INSTANCE.conversation(me, userID).messages;
        int end = lastMsg == null ? all.size() : all.indexOf(lastMsg);
        List<V2TIMMessage> result = new ArrayList<>();
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(all.get(i));
        }
        V2TIMManager.succeed(callback, result);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMConversationManager.INSTANCE.markRead(me, userID);
        V2TIMManager.succeed(callback);
    }

    /** Deletes the messages from the logged-in user's side of their conversations. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        for (V2TIMMessage m : messages) {
            V2TIMConversationManager.INSTANCE.conversation(me, m.getUserID()).messages.remove(m);
        }
        V2TIMManager.succeed(callback);
    }
}

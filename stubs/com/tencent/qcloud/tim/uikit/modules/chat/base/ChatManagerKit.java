// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the data side of one open chat: loads its messages, sends and
// forwards through the IM stand-in, receives new messages of the chat and marks them read while the chat is shown.
// Only one-to-one chats are kept by the stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatManagerKit {
    public static final int FORWARD_MODE_ONE_BY_ONE = 0;
    public static final int FORWARD_MODE_MERGE = 1;

    private final List<MessageInfo> messages = new ArrayList<>();
    private ChatInfo chatInfo;
    private boolean chatFragmentShow;
    private Runnable onChanged;

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatInfo != null && chatInfo.getId().equals(msg.getUserID())) {
                addMessage(msg);
                if (chatFragmentShow) {
                    V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
                }
            }
        }
    };

    /** run is called whenever getMessages() changed. */
    public void setOnMessagesChanged(Runnable run) {
        onChanged = run;
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public void setCurrentChatInfo(ChatInfo info) {
        chatInfo = info;
        messages.clear();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    /** The stand-in keeps every message, so both load types give the chat's whole history. */
    public void loadChatMessages(V2TIMMessage lastMessage, int type, final IUIKitCallBack callback) {
        if (chatInfo == null) {
            return;
        }
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), Integer.MAX_VALUE, null,
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> list) {
                        messages.clear();
                        for (int i = list.size() - 1; i >= 0; i--) {
                            messages.add(MessageInfoUtil.TIMMessage2MessageInfo(list.get(i)));
                        }
                        changed();
                        if (chatFragmentShow) {
                            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
                        }
                        if (callback != null) {
                            callback.onSuccess(messages);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            callback.onError("ChatManagerKit", code, desc);
                        }
                    }
                });
    }

    public void sendMessage(MessageInfo message, boolean retry, IUIKitCallBack callback) {
        // This stub ignores retry, and the message joins the list only after the send succeeds,
        // unlike TUIKit's own kit, which shows the message at once and uses retry to resend a
        // failed one without adding it a second time.
        if (chatInfo != null) {
            send(message.getTimMessage(), chatInfo.getId(), true, callback);
        }
    }

    /**
     * Sends copies of messages to the chat id (one by one, or merged into one message titled offlineTitle);
     * selfConversation says whether id is the chat shown, whose list then shows them too.
     */
    public void forwardMessage(List<MessageInfo> messageInfoList, boolean isGroup, String id, String offlineTitle,
            int forwardMode, boolean selfConversation, boolean retry, IUIKitCallBack callback) {
        if (isGroup) {
            if (callback != null) {
                callback.onError("ChatManagerKit", 6017, "groups are not kept by the IM stand-in");
            }
            return;
        }
        if (forwardMode == FORWARD_MODE_MERGE) {
            List<V2TIMMessage> list = new ArrayList<>();
            List<String> abstracts = new ArrayList<>();
            for (MessageInfo info : messageInfoList) {
                list.add(info.getTimMessage());
                abstracts.add(String.valueOf(info.getExtra()));
            }
            V2TIMMessage merged = V2TIMManager.getMessageManager().createMergerMessage(list, offlineTitle, abstracts, offlineTitle);
            send(merged, id, selfConversation, callback);
        } else {
            for (MessageInfo info : messageInfoList) {
                send(V2TIMManager.getMessageManager().createForwardMessage(info.getTimMessage()), id, selfConversation, callback);
            }
        }
    }

    public void deleteMessage(int position, MessageInfo info) {
        V2TIMManager.getMessageManager().deleteMessages(Collections.singletonList(info.getTimMessage()), null);
        messages.remove(info);
        changed();
    }

    public void setChatFragmentShow(boolean show) {
        chatFragmentShow = show;
        if (show && chatInfo != null) {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
        }
    }

    public void destroyChat() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        chatInfo = null;
        messages.clear();
    }

    private void send(V2TIMMessage msg, String receiver, final boolean show, final IUIKitCallBack callback) {
        V2TIMManager.getMessageManager().sendMessage(msg, receiver, null, 0, false, null,
                new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        if (show) {
                            addMessage(sent);
                        }
                        if (callback != null) {
                            callback.onSuccess(sent);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            callback.onError("ChatManagerKit", code, desc);
                        }
                    }
                });
    }

    private void addMessage(V2TIMMessage msg) {
        messages.add(MessageInfoUtil.TIMMessage2MessageInfo(msg));
        changed();
    }

    private void changed() {
        if (onChanged != null) {
            onChanged.run();
        }
    }
}

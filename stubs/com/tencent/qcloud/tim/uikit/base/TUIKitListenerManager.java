// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): holds the app's chat and conversation controllers, which the
// message list and the conversation list consult.
package com.tencent.qcloud.tim.uikit.base;

import java.util.ArrayList;
import java.util.List;

public class TUIKitListenerManager {
    private static final TUIKitListenerManager INSTANCE = new TUIKitListenerManager();

    private final List<TUIChatControllerListener> chatListeners = new ArrayList<>();
    private final List<TUIConversationControllerListener> conversationListeners = new ArrayList<>();

    public static TUIKitListenerManager getInstance() {
        return INSTANCE;
    }

    public void addChatListener(TUIChatControllerListener listener) {
        chatListeners.add(listener);
    }

    public void addConversationListener(TUIConversationControllerListener listener) {
        conversationListeners.add(listener);
    }

    public List<TUIChatControllerListener> getTUIChatListeners() {
        return chatListeners;
    }

    public List<TUIConversationControllerListener> getTUIConversationListeners() {
        return conversationListeners;
    }
}

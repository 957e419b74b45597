// Stand-in for TUIKit (com.tencent.qcloud.tuikit.tuichat): passes the IM stand-in's total unread count of the
// logged-in user to the unread listeners: at once when added, then on every change.
package com.tencent.qcloud.tuikit.tuichat;

import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.interfaces.TotalUnreadCountListener;

import java.util.ArrayList;
import java.util.List;

public class TUIChatService {
    private static final TUIChatService INSTANCE = new TUIChatService();

    private final List<TotalUnreadCountListener> unreadListeners = new ArrayList<>();

    private TUIChatService() {
        V2TIMManager.getConversationManager().addConversationListener(new V2TIMConversationListener() {
            @Override
            public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
                for (TotalUnreadCountListener l : new ArrayList<>(unreadListeners)) {
                    l.onTotalUnreadCountChanged(totalUnreadCount);
                }
            }
        });
    }

    public static TUIChatService getInstance() {
        return INSTANCE;
    }

    public void addUnreadCountListener(final TotalUnreadCountListener listener) {
        if (unreadListeners.contains(listener)) {
            return;
        }
        unreadListeners.add(listener);
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long total) {
                listener.onTotalUnreadCountChanged(total);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}

// Stand-in for TUIKit (com.tencent.qcloud.tuikit.tuichat): told the logged-in user's total unread message count.
package com.tencent.qcloud.tuikit.tuichat.interfaces;

public interface TotalUnreadCountListener {
    void onTotalUnreadCountChanged(long totalUnreadCount);
}

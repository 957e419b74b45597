// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): lets the app give the conversation-list summary of its own
// messages (null leaves the default).
package com.tencent.qcloud.tim.uikit.base;

public interface TUIConversationControllerListener {
    CharSequence getConversationDisplayString(IBaseInfo baseInfo);
}

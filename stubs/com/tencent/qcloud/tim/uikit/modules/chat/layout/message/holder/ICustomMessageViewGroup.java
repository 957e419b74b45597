// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a message row that takes a view made by the app as content.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}

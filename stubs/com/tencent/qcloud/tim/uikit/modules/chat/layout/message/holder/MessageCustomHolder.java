// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): holder of a row whose content the app supplies; the content
// view replaces whatever the row held.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.view.ViewGroup;

public class MessageCustomHolder extends MessageBaseHolder implements ICustomMessageViewGroup {

    public MessageCustomHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void addMessageContentView(View view) {
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ((ViewGroup) itemView).addView(view);
        }
    }
}

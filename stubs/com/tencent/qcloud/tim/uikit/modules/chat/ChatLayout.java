// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the one-to-one chat view (see AbsChatLayout); may be placed in
// an XML layout. initDefault also adds the "more" actions the app's chat controllers register.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qcloud.tim.uikit.base.IBaseAction;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;

import java.util.List;

public class ChatLayout extends AbsChatLayout {

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initDefault() {
        super.initDefault();
        for (TUIChatControllerListener l : TUIKitListenerManager.getInstance().getTUIChatListeners()) {
            List<IBaseAction> actions = l.onRegisterMoreActions();
            if (actions == null) {
                continue;
            }
            for (IBaseAction action : actions) {
                if (action instanceof InputMoreActionUnit) {
                    getInputLayout().addAction((InputMoreActionUnit) action);
                }
            }
        }
    }
}

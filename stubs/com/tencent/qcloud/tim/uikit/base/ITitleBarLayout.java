// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the title bar of the chat and conversation screens. POSITION
// has the app's extra MIDDLE_SUB (the subtitle under the middle title).
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.TextView;

public interface ITitleBarLayout {
    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);

    void setTitle(String title, POSITION position);

    void setLeftIcon(int resId);

    void setRightIcon(int resId);

    TextView getMiddleSubTitle();

    enum POSITION {
        LEFT, MIDDLE, RIGHT, MIDDLE_SUB
    }
}

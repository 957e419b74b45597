// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): shows toasts on the main thread with TUIKit's context.
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

public class ToastUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    private static void show(final String message, final int duration) {
        HANDLER.post(() -> Toast.makeText(TUIKit.getAppContext(), message, duration).show());
    }
}

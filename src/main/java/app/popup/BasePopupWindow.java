/*
 * Full-screen popup base that dims the host Activity while it is shown. showAtLocation lowers the
 * Activity window alpha to 0.7 and installs dismissListener, which restores alpha 1 before running
 * any listener passed to setOnDismissListener. The context must be an Activity, since
 * setWindowAlpha casts it.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.util2.ScreenUtils;

public class BasePopupWindow extends PopupWindow {
    public Context activityContext;

    public BasePopupWindow(Context context) {
        super(context);
        activityContext = context;

        setBackgroundDrawable(null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setOutsideTouchable(false);
        // On API 21 and below clipping stays on, so the height is set to the full screen height
        // instead.
        if (Build.VERSION.SDK_INT > 21) {
            setClippingEnabled(false);//弹出窗覆盖通知栏
        } else {
            setHeight(ScreenUtils.getScreenHeight(context));
        }
    }

    public void setWindowAlpha(float alpha) {
        Window window = ((Activity) activityContext).getWindow();
        WindowManager.LayoutParams wl = ((Activity) activityContext).getWindow().getAttributes();
        wl.alpha = alpha;
        // Any alpha other than exactly 1 also turns on dimming behind the window.
        if (alpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(wl);
    }

    public OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    };

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Rebuilt on each call; showAtLocation registers this wrapper in place of the raw listener
        // passed above.
        dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
                listener.onDismiss();
            }
        };
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(0.7f);
        setOnDismissListener(dismissListener);
    }
}

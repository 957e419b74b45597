/*
 * Shows toasts with the app context on the main thread and skips repeats. showToast is the shared
 * path: it returns while AppCleaner reports cleaning, drops a message equal to the last shown one
 * within 2000 ms, records the new message and time, and then shows the toast directly or posts it
 * to the main thread through DeviceFacade.
 */
package app.util2;

import android.content.Context;
import android.widget.Toast;

import org.greenrobot.eventbus.ThreadMode;

import app.core.AppContext;
import app.core.DeviceFacade;
import app.util.ThreadUtil;

public class ToastUtils {

    public static long lastToastTime;
    public static String lastToastMessage;

    public static void showShortToastById(final int messageId) {
        Context ctx = AppContext.getInstance().getContext();
        String message = ctx.getString(messageId);
        showShortToast(message);
    }

    public static void showShortToast(final String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(final String message, final int duration) {
        Context ctx = AppContext.getInstance().getContext();
        if (AppCleaner.isCleaning(ctx)) return;
        // Only shown toasts update the time: A at 0 ms shows, A at 1500 ms is dropped, A at 2100
        // ms shows; a different message always shows. A null message throws here.
        if (message.equals(lastToastMessage) && System.currentTimeMillis() - lastToastTime < 2000) {
            return;
        }

        lastToastTime = System.currentTimeMillis();
        lastToastMessage = message;

        if (ThreadUtil.isMainThread()) {
            Toast.makeText(ctx, message, duration).show();
        } else {
            DeviceFacade.getInstance().runOn(ThreadMode.MAIN, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, message, duration).show();
                }
            });
        }
    }

    public static void showLongToastById(final int messageId) {
        Context ctx = AppContext.getInstance().getContext();
        String message = ctx.getString(messageId);
        showLongToast(message);
    }

    public static void showLongToast(final String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

}

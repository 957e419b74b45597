/*
 * Shows an OK-style hint dialog with a message and a listener over the activity that the app
 * context reports as current.
 */
package lib.core.app.dialog;

import app.core.AppContext;

import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.CustomHintOKDialog;

/**
 * 在当前页面上弹出提示对话框
 */
public class DialogUtils {

    /**
     * Does nothing when no activity is in front.
     */
    public static void showHint(String message, CustomHintOKDialog.CustomHintOKListener listener) {
        BaseActivity activity = AppContext.getInstance().getCurrentActivity();
        // With no current activity no dialog is built, so the listener is never called.
        if (activity == null) {
            return;
        }
        new CustomHintOKDialog(activity, message, listener).show();
    }
}

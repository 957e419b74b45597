/*
 * Base for the app's screens: it applies the saved language, a transparent status bar, an IM
 * session listener, EventBus hooks, keyboard dismissal and one-at-a-time dialogs.
 * attachBaseContext wraps the context in the chosen language before onCreate runs. onCreate
 * registers with AppCleaner, seeds deviceInfo and userProfile from UserSession and adds the shared
 * static IM listener. onResume joins EventBus once, and the sticky subscribers store the newest
 * value and then call empty hooks that subclasses override. onDestroy dismisses the current dialog
 * and undoes both registrations.
 */
package com.britenix.ekou.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppContext;
import app.core.UserSession;
import app.action.AppHelper;
import app.util2.AppCleaner;
import app.util2.AppUtils;
import app.util2.ApkInstallUtils;
import app.util.language.LanguageUtil;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.common.response.AliyunOssToken;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.ui.CustomHintOKDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * Seeded from UserSession in onCreate and replaced by each DeviceInfoResult event.
     */
    public DeviceInfoResult deviceInfo;
    /**
     * The single dialog shown through showDialog; it is dismissed when it is replaced or when the
     * activity is destroyed.
     */
    public Dialog currentDialog;
    public UserProfileBean userProfile;
    /**
     * Assigned in onCreate, so it is null during any lifecycle call before that.
     */
    public Context activityContext;

    // 登录状态回调
    public static final IMEventListener sessionCallback = new IMEventListener() {

        // The callback is static and belongs to no activity, so it uses the application context
        // for the toast and the logout.
        @Override
        public void onForceOffline() {
            Context context = AppContext.getInstance().getContext();
            ToastUtil.toastShortMessage(context.getString(R.string.repeat_login_tip));
            AppHelper.logout(context);
        }

        // Clears the stored Tencent signature first, so that the login flow which follows starts
        // without the expired one.
        @Override
        public void onUserSigExpired() {
            Context context = AppContext.getInstance().getContext();
            UserSession.clearTencentSig();
            AppContext.getInstance().checkLoginFlow();
        }
    };


    public void navigateTo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * Opens the system details page for this package; any exception, such as no activity to handle
     * the intent, is only printed.
     */
    public final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before API 26 there is no per-app unknown-sources permission, so the install starts
     * directly.
     */
    public void installApk(Context context, String path) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ApkInstallUtils.startInstall(context, path);
            return;
        }
        if (getPackageManager().canRequestPackageInstalls()) {
            ApkInstallUtils.startInstall(context, path);
        } else {
            // When the permission is missing, the dialog explains why, and confirming opens the
            // unknown-sources settings page with request code 10086; this method doesn't start the
            // install after that.
            CustomHintOKDialog dialog = new CustomHintOKDialog(context, getString(R.string.to_install_an_application), new CustomHintOKDialog.CustomHintOKListener() {
                @Override
                public void onConfirm() {
                    Uri packageURI = Uri.parse("package:" + "com.britenix.ekou");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10086);
                }
            });
            dialog.show();
        }
    }

    public void showPermissionDialog(int hintResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_setting));
        builder.setMessage(getString(hintResId));
        builder.setPositiveButton(getString(R.string.go_grant_permisson), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // The neutral button finishes the activity, so declining the permission also closes the
        // screen.
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * These four hooks are empty here; the subscribers below call them after updating their
     * fields, so subclasses override them to react.
     */
    public void onDeviceDisconnected(DisConnectDeviceResult e) {
    }

    public void onOssTokenReceived(AliyunOssToken token) {
    }

    public void onDeviceInfoReceived(DeviceInfoResult e) {
    }

    public void onUserProfileReceived(UserProfileBean bean) {
    }

    /**
     * The previous dialog is dismissed before the screen check, so at most one dialog is ever
     * shown.
     */
    public void showDialog(Dialog dialog) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        PowerManager pm = (PowerManager) AppContext.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();//如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
        // With the screen off nothing is shown and currentDialog keeps the old, already dismissed
        // dialog; passing null while the screen is on clears it.
        if(!screenOn) {
            return;
        }

        currentDialog = dialog;
        if(currentDialog != null) {
            currentDialog.show();
        }
    }


    public void setTransparentStatusBar(Activity activity) {
        ImmersionBar.with(activity)
                .transparentStatusBar()
                .init();
    }

    /**
     * Uses the stored language tag, or the device locale's language when none is stored; the
     * wrapped context passed to super makes this activity's resources resolve in that language.
     */
    @Override
    public void attachBaseContext(Context ctx) {
        String lang = UserSession.getLanguageTag(activityContext);
        if(AppUtils.isEmpty(lang)) {
            lang = ctx.getResources().getConfiguration().locale.getLanguage();
        }
        UserSession.ignoreText(lang);

        super.attachBaseContext(LanguageUtil.wrapContextWithLanguage(ctx, lang));
    }

    // 点击输入框以外的区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; an IllegalArgumentException is caught so the event still
        // reaches super below.
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // 获得当前得到焦点的View
                View currentFocus = getCurrentFocus();
                if (isTouchOutsideEditText(currentFocus, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            }
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both the bounds and the touch use window coordinates, and the edges count as outside.
     * Example: an EditText at (100,200) sized 300x80 is inside for 100<x<400 and 200<y<280, so a
     * touch at (50,250) returns true. Focus outside an EditText returns false.
     */
    public final boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获得当前编辑框的位置数组
            v.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            boolean insideX = event.getX() > left && event.getX() < right;
            boolean insideY = event.getY() > top && event.getY() < bottom;
            return !insideX || !insideY;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Registered under its runtime class, and removed again in onDestroy.
        AppCleaner.registerActivity(this, this.getClass());

        UserSession.getOssToken();

        // Starting values only; the sticky events below overwrite them.
        deviceInfo = UserSession.getDeviceInfo();
        userProfile = UserSession.getProfile();

        // 透明状态栏
        setTransparentStatusBar(this);
        // The same static listener instance is passed by every activity that is created.
        TUIKit.addIMEventListener(sessionCallback);
    }

    /**
     * Because these subscribers are sticky, registering in onResume at once delivers the last
     * event of each type posted earlier, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserProfile(UserProfileBean bean) {
        this.userProfile = bean;
        onUserProfileReceived(bean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDisConnectDeviceResult(DisConnectDeviceResult e) {
        onDeviceDisconnected(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeviceInfoResult(DeviceInfoResult e) {
        deviceInfo = e;
        onDeviceInfoReceived(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAliyunOssToken(AliyunOssToken token) {
        onOssTokenReceived(token);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 避免重复注册
        if(!EventBus.getDefault().isRegistered(this)) {
            // onResume runs on every return to the screen, and registering twice makes EventBus
            // throw; the activity stays subscribed while paused until onDestroy.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away so that no shown dialog outlives its activity.
        if(currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        AppCleaner.unregisterActivity(this);
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

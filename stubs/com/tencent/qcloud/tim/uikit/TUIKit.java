// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the entry point: starts the IM stand-in, logs in and out
// through it and keeps the session listeners.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes init, unInit, login and logout straight to V2TIMManager, wrapping the TUIKit callback so
 * errors carry the module name "login" or "logout"; listeners added here are only stored and
 * nothing in this class calls them.
 */
public class TUIKit {
    private static Context appContext;
    private static final List<IMEventListener> listeners = new ArrayList<>();

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        V2TIMManager.getInstance().initSDK(appContext, sdkAppID, configs.getSdkConfig());
    }

    public static void unInit() {
        V2TIMManager.getInstance().unInitSDK();
    }

    public static void login(String userid, String usersig, IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userid, usersig, callbackOf("login", callback));
    }

    public static void logout(IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(callbackOf("logout", callback));
    }

    private static V2TIMCallback callbackOf(final String module, final IUIKitCallBack callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(module, code, desc);
                }
            }
        };
    }

    /** The stand-in service is in this process: it never forces a logout nor lets a sig expire. */
    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static TUIKitConfigs getConfigs() {
        return TUIKitConfigs.getConfigs();
    }
}

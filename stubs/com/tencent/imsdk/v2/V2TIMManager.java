// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the entry point of one in-memory IM service in this process.
// It keeps the users (profiles, created at their first login) and who is logged in; the friendship, signaling,
// message and conversation managers keep the rest. As with the SDK, callbacks and listener events arrive later on
// the main thread, never inside the call.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static Handler handler;

    /** Every user the service knows, by user id. */
    static final Map<String, V2TIMUserFullInfo> USERS = new HashMap<>();

    private boolean initialized;
    private String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return V2TIMSignalingManager.INSTANCE;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return V2TIMFriendshipManager.INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return V2TIMMessageManager.INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return V2TIMConversationManager.INSTANCE;
    }

    /**
     * The context, sdkAppID and config are ignored and true is always returned, unlike the Tencent
     * IM SDK, which uses them to set itself up and can return false.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        initialized = true;
        return true;
    }

    public void unInitSDK() {
        loginUser = null;
        initialized = false;
    }

    /** Any non-empty sig is accepted; a user logged in before is logged out first. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            fail(callback, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        if (!USERS.containsKey(userID)) {
            USERS.put(userID, new V2TIMUserFullInfo(userID));
        }
        loginUser = userID;
        succeed(callback);
        V2TIMConversationManager.INSTANCE.notifyTotalUnread();
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        succeed(callback);
        V2TIMConversationManager.INSTANCE.notifyTotalUnread();
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    /** Answers the profiles of the known users among userIDList; unknown ids are left out. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        for (String id : userIDList) {
            if (USERS.containsKey(id)) {
                result.add(USERS.get(id));
            }
        }
        succeed(callback, result);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        USERS.get(loginUser).update(info);
        succeed(callback);
    }

    static V2TIMUserFullInfo profileOf(String userID) {
        V2TIMUserFullInfo info = USERS.get(userID);
        return info != null ? info : new V2TIMUserFullInfo(userID);
    }

    static void post(Runnable r) {
        postDelayed(r, 0);
    }

    static void postDelayed(Runnable r, long delayMillis) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(r, delayMillis);
    }

    static void cancel(Runnable r) {
        if (handler != null) {
            handler.removeCallbacks(r);
        }
    }

    static void succeed(final V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    static <T> void succeed(final V2TIMValueCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final V2TIMCallback callback, final int code, final String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    static <T> void fail(final V2TIMValueCallback<T> callback, final int code, final String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }
}

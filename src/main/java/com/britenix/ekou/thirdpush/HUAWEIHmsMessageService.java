/*
 * Handles Huawei HMS push callbacks. A new token is logged, saved on the shared PushManager and
 * then reported, the same sequence the Firebase service uses. Every other callback, including
 * incoming messages and send or token errors, only writes a debug log line and does nothing more.
 */
package com.britenix.ekou.thirdpush;

import common.tools.app.push.PushManager;
import app.util2.Logger;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HUAWEIHmsMessageService extends HmsMessageService {
    public static final String TAG = HUAWEIHmsMessageService.class.getSimpleName();

    @Override
    public void onMessageDelivered(String msgId, Exception e) {
        Logger.d(TAG, "onMessageDelivered msgId=" + msgId);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.d(TAG, "onMessageReceived message=" + message);

    }

    @Override
    public void onMessageSent(String msgId) {
        Logger.d(TAG, "onMessageSent msgId=" + msgId);
    }

    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "onNewToken token=" + token);
        PushManager.getInstance().saveToken(token);
        PushManager.getInstance().reportToken();
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        Logger.d(TAG, "onSendError msgId=" + msgId);
    }

    @Override
    public void onTokenError(Exception e) {
        Logger.d(TAG, "onTokenError exception=" + e);
    }
}

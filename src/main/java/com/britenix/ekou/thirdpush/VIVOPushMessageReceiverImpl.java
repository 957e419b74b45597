/*
 * Receives Vivo push callbacks and logs the registration id and notification clicks. Unlike the
 * Firebase and Huawei services, this receiver does not pass the registration id to PushManager.
 */
package com.britenix.ekou.thirdpush;

import android.content.Context;

import app.util2.Logger;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOPushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = VIVOPushMessageReceiverImpl.class.getSimpleName();

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.d(TAG, "onReceiveRegId = " + regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        Logger.d(TAG, "onNotificationMessageClicked upsNotificationMessage " + upsNotificationMessage.toString());
        // The 'ext' entry of the params map is cast to String, so a value of any other type throws
        // ClassCastException.
        String weiPushCustomContent = (String) upsNotificationMessage.getParams().get("ext");
    }

}

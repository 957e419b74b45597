package com.britenix.ekou.thirdpush;

import android.content.Context;

import app.util2.Logger;
import b.q.a.r.c_2;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOPushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = VIVOPushMessageReceiverImpl.class.getSimpleName();

    @Override
    public void e(Context context, String regId) {
        // Only logs the value; unlike the FCM and HMS handlers, nothing is saved or reported.
        Logger.d(TAG, "onReceiveRegId = " + regId);
    }

    @Override
    public void j(Context context, c_2 upsNotificationMessage) {
        Logger.d(TAG, "onNotificationMessageClicked upsNotificationMessage " + upsNotificationMessage.toString());
        // A non-String value under "ext" makes this cast throw ClassCastException.
        String weiPushCustomContent = (String) upsNotificationMessage.h().get("ext");
    }

}

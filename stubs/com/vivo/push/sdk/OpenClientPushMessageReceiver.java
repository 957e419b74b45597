/*
 * Stand-in for the vivo push SDK (com.vivo.push): the receiver base class. An intent with the
 * extra "reg_id" goes to onReceiveRegId; any other goes to onNotificationMessageClicked, with the
 * intent's string extras as the message params.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof String) {
                    params.put(key, (String) value);
                }
            }
        }
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setParams(params);
        onNotificationMessageClicked(context, message);
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}

/*
 * Receives each new or refreshed Firebase Cloud Messaging token, logs it, and passes it to the
 * shared PushManager. The token is saved first, and reportToken, which takes no argument, is
 * called after it.
 */
package com.britenix.ekou.thirdpush;

import common.tools.app.push.PushManager;
import app.util2.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;

public class GoogleFCMMsgService extends FirebaseMessagingService {
    public final String TAG = GoogleFCMMsgService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.d(TAG, "google fcm onNewToken : " + token);
        PushManager.getInstance().saveToken(token);
        PushManager.getInstance().reportToken();
    }
}

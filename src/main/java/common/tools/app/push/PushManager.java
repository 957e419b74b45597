package common.tools.app.push;

import android.text.TextUtils;

import app.util2.Logger;
import app.util2.PrefUtils;

/**
 * 推送 token 管理：保存厂商推送返回的 token
 */
public class PushManager {
    public static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void saveToken(String token) {
        PrefUtils.putString("push.token", token);
    }

    /**
     * The backend has no push-token endpoint, so the saved token is only logged.
     */
    public void reportToken() {
        String token = PrefUtils.getString("push.token");
        if (!TextUtils.isEmpty(token)) {
            Logger.info("PushManager", "push token: " + token);
        }
    }
}

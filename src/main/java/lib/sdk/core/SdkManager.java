/*
 * A single shared instance keeps the Application in a public field and, on init, asks the push
 * manager to report its token. The field is set before the report is made.
 */
package lib.sdk.core;

import android.app.Application;

import common.tools.app.push.PushManager;

/**
 * 第三方 SDK 初始化
 */
public class SdkManager {
    public static final SdkManager INSTANCE = new SdkManager();

    public Application application;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Push SDKs hand their token to the services in thirdpush; a token saved earlier is reported
     * again at start.
     */
    public void init(Application application) {
        this.application = application;
        PushManager.getInstance().reportToken();
    }
}

/*
 * Stand-in for the zhangke websocket client (com.zhangke.websocket): holds the default manager.
 */
package com.zhangke.websocket;

public class WebSocketHandler {
    private static WebSocketManager defaultManager;

    /** Makes the default manager from the setting, replacing (and disconnecting) an older one. */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (defaultManager != null) {
            defaultManager.disConnect();
        }
        defaultManager = new WebSocketManager(setting);
        return defaultManager;
    }

    public static synchronized WebSocketManager getDefault() {
        return defaultManager;
    }
}

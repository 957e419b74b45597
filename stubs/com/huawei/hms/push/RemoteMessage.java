/*
 * Stand-in for Huawei HMS Push (com.huawei.hms:push): a received message, its data payload.
 */
package com.huawei.hms.push;

/**
 * Unlike HMS Push, which has getData, this stub exposes the data only through toString.
 */
public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + "}";
    }
}

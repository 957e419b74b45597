/*
 * Stand-in for the zhangke websocket client (com.zhangke.websocket): the connection callbacks,
 * all called on the main thread. data is always null here (no response converter).
 */
package com.zhangke.websocket;

import com.zhangke.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;

/**
 * The library's listener also has onPing and onPong, which are missing here.
 */
public interface SocketListener {
    void onConnected();

    void onConnectFailed(Throwable e);

    void onDisconnect();

    void onSendDataError(ErrorResponse errorResponse);

    <T> void onMessage(String message, T data);

    <T> void onMessage(ByteBuffer bytes, T data);
}

/*
 * Stand-in for the zhangke websocket client (com.zhangke.websocket), built on OkHttp's WebSocket:
 * one connection, its listeners (called on the main thread) and sending.
 */
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;

import com.zhangke.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A failed or closed connection stays down until reconnect is called again, whereas the library's
 * manager retries on its own as its settings allow.
 */
public class WebSocketManager {
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketSetting setting;
    private WebSocket webSocket;
    private volatile boolean connected;

    public WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    public WebSocketManager addListener(SocketListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    /** Drops any current connection and connects with the given setting. */
    public synchronized WebSocketManager reconnect(WebSocketSetting newSetting) {
        setting = newSetting;
        disConnect();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(setting.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .pingInterval(setting.getConnectionLostTimeout(), TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(setting.getConnectUrl()).build();
        webSocket = client.newWebSocket(request, new Callback());
        return this;
    }

    public synchronized void disConnect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        if (connected) {
            connected = false;
            dispatch(new Event() {
                public void on(SocketListener l) {
                    l.onDisconnect();
                }
            });
        }
    }

    public boolean isConnect() {
        return connected;
    }

    public void send(byte[] bytes) {
        WebSocket socket = webSocket;
        final ErrorResponse error;
        if (socket == null || !connected) {
            error = new ErrorResponse(ErrorResponse.ERROR_NO_CONNECT, "not connected");
        } else if (!socket.send(ByteString.of(bytes))) {
            error = new ErrorResponse(ErrorResponse.ERROR_SEND_FAILED, "send queue full or closing");
        } else {
            return;
        }
        dispatch(new Event() {
            public void on(SocketListener l) {
                l.onSendDataError(error);
            }
        });
    }

    private interface Event {
        void on(SocketListener l);
    }

    private void dispatch(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocketListener l : listeners) {
                    event.on(l);
                }
            }
        });
    }

    private final class Callback extends WebSocketListener {
        private boolean current(WebSocket ws) {
            return ws == webSocket;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            if (!current(ws)) return;
            connected = true;
            dispatch(new Event() {
                public void on(SocketListener l) {
                    l.onConnected();
                }
            });
        }

        @Override
        public void onMessage(WebSocket ws, final String text) {
            if (!current(ws)) return;
            dispatch(new Event() {
                public void on(SocketListener l) {
                    l.onMessage(text, null);
                }
            });
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            if (!current(ws)) return;
            final byte[] data = bytes.toByteArray();
            dispatch(new Event() {
                public void on(SocketListener l) {
                    l.onMessage(ByteBuffer.wrap(data), null);
                }
            });
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            lost(ws, null);
        }

        @Override
        public void onFailure(WebSocket ws, final Throwable t, Response response) {
            lost(ws, t);
        }

        private void lost(WebSocket ws, final Throwable t) {
            synchronized (WebSocketManager.this) {
                if (!current(ws)) return;
                webSocket = null;
                final boolean wasConnected = connected;
                connected = false;
                dispatch(new Event() {
                    public void on(SocketListener l) {
                        if (wasConnected) {
                            l.onDisconnect();
                        } else {
                            l.onConnectFailed(t);
                        }
                    }
                });
            }
        }
    }
}

package app.socket;

import android.content.Context;

import app.util2.AppUtils;
import app.util2.Logger;

import b.u.a.c_2;
import b.u.a.d_2;
import b.u.a.g_2;
import b.u.a.h_2;
import b.u.a.i;

import com.google.protobuf.InvalidProtocolBufferException;
import com.britenix.ekou.websocket.proto.GameProtoMsg$Msg;

import java.nio.ByteBuffer;

public class WebSocketManager {

    public h_2 webSocket;
    /**
     * May be null. Frames are then still parsed, but dropped.
     */
    public final MessageListener listener;

    public WebSocketManager(Context context, MessageListener listener) {
        this.listener = listener;
    }

    /**
     * 连接socket
     */
    public void connect(String url) {
        i config = buildConfig(url);
        g_2.c(config);
        webSocket = g_2.a();
        webSocket.h(socketCallback);
        webSocket.o(config);
    }

    public final i buildConfig(String url) {
        i config = new i();
        // An empty URL leaves the config's URL unset.
        if (!AppUtils.isEmpty(url)) {
            config.l(url);
        }
        config.k(15000);
        config.m(30);
        config.n(false);
        return config;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Does nothing if connect was never called.
        if (webSocket != null) {
            webSocket.q(socketCallback);
            webSocket.i();
        }
    }

    /**
     * 发送
     */
    public void send(byte[] data) {
        // Before connect, webSocket is null and this throws. When m() is false the data is
        // dropped, not queued.
        if (webSocket.m()) {
            webSocket.s(data);
        }
    }

    public final d_2 socketCallback = new c_2() {
        //socket Callback

        @Override
        public void onConnected() {
            Logger.d("WebSocketManager", "WebSocket连接成功");
        }

        @Override
        public void a() {
            Logger.d("WebSocketManager", "WebSocket断开连接");
        }

        @Override
        public void b(Throwable throwable) {
            Logger.d("WebSocketManager", "WebSocket连接失败--" + throwable.getMessage());
        }

        @Override
        public void g(b.u.a.m.b_2 error) {
            Logger.d("WebSocketManager", "WebSocket发送失败 = " + error.a());
        }

        @Override
        public <T> void h(ByteBuffer frame, T payload) {
            try {
                GameProtoMsg$Msg msg = GameProtoMsg$Msg.parseFrom(frame.array());
                if (listener != null) {
                    listener.onMessage(frame.array(), msg);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

    };
}

/*
 * Wraps a WebSocket library's shared default handler: connect configures and opens it, send writes
 * binary frames, and disconnect detaches the callback and closes it. Incoming binary frames are
 * parsed as protobuf game messages in the callback and handed, raw and parsed, to the listener
 * given at construction. The callback is added in connect and removed in disconnect, so messages
 * are forwarded only between those calls.
 */
package app.socket;

import android.content.Context;

import app.util2.AppUtils;
import app.util2.Logger;

import com.zhangke.websocket.SimpleListener;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketSetting;
import com.zhangke.websocket.response.ErrorResponse;

import com.google.protobuf.InvalidProtocolBufferException;
import com.britenix.ekou.websocket.proto.GameProtoMsg;

import java.nio.ByteBuffer;

public class WebSocketManager {

    /**
     * Null until connect runs; it then holds the library's default manager rather than an instance
     * of its own.
     */
    public com.zhangke.websocket.WebSocketManager webSocket;
    public final MessageListener listener;

    public WebSocketManager(Context context, MessageListener listener) {
        this.listener = listener;
    }

    /**
     * 连接socket
     */
    public void connect(String url) {
        WebSocketSetting config = buildConfig(url);
        // init installs this config as the library default before getDefault is read, so the
        // manager obtained next uses it; reconnect then opens the connection with the same config.
        WebSocketHandler.init(config);
        webSocket = WebSocketHandler.getDefault();
        webSocket.addListener(socketCallback);
        webSocket.reconnect(config);
    }

    public final WebSocketSetting buildConfig(String url) {
        WebSocketSetting config = new WebSocketSetting();
        // A null or empty url leaves the connect url unset in the config.
        if (!AppUtils.isEmpty(url)) {
            config.setConnectUrl(url);
        }
        config.setConnectTimeout(15000);
        config.setConnectionLostTimeout(30);
        config.setReconnectWithNetworkChanged(false);
        return config;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (webSocket != null) {
            // The callback is removed before disconnecting, so no further messages reach the
            // listener.
            webSocket.removeListener(socketCallback);
            webSocket.disConnect();
        }
    }

    /**
     * 发送
     */
    public void send(byte[] data) {
        // Before connect, webSocket is null and this throws. When isConnect() is false the data is
        // dropped, not queued.
        if (webSocket.isConnect()) {
            webSocket.send(data);
        }
    }

    public final SocketListener socketCallback = new SimpleListener() {
        //socket Callback

        @Override
        public void onConnected() {
            Logger.d("WebSocketManager", "WebSocket连接成功");
        }

        @Override
        public void onDisconnect() {
            Logger.d("WebSocketManager", "WebSocket断开连接");
        }

        @Override
        public void onConnectFailed(Throwable throwable) {
            Logger.d("WebSocketManager", "WebSocket连接失败--" + throwable.getMessage());
        }

        @Override
        public void onSendDataError(ErrorResponse error) {
            Logger.d("WebSocketManager", "WebSocket发送失败 = " + error.getDescription());
        }

        @Override
        public <T> void onMessage(ByteBuffer frame, T payload) {
            try {
                // The frame's whole backing array is parsed; if parsing fails the stack trace is
                // printed and the listener is not called for that frame.
                GameProtoMsg.Msg msg = GameProtoMsg.Msg.parseFrom(frame.array());
                if (listener != null) {
                    listener.onMessage(frame.array(), msg);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

    };
}

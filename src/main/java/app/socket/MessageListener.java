/*
 * Callback that receives each incoming binary frame together with its parsed protobuf message.
 */
package app.socket;

import com.britenix.ekou.websocket.proto.GameProtoMsg;

public interface MessageListener {

    /**
     * 监听消息
     */
    void onMessage(final byte[] data, final GameProtoMsg.Msg msg);
}

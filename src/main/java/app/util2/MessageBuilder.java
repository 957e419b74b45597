/*
 * Each method fills one event sub-message with its time offset, wraps it in a Msg with the
 * matching command, and returns the built message. The four gesture methods share gesture, which
 * also puts the start or stop word in the text field. deepThroat and burst carry an on or off
 * state instead.
 */
package app.util2;

import app.socket.proto.BurstEvent;
import app.socket.proto.DeepThroatEvent;
import app.socket.proto.GestureEvent;

import com.britenix.ekou.websocket.proto.GameProtoMsg;

/**
 * Builds the game messages a gesture recording stores, one per page call, as the recorder and
 * GestureFilePlayer expect: startSuckGesture is a SUCK_GESTURE "start", stopSuckGesture a
 * SUCK_GESTURE "stop", startGesture a GESTURE "start", stopGesture a GESTURE "stop".
 * t is the time offset in ms.
 */
public class MessageBuilder {

    public static GameProtoMsg.Msg startSuckGesture(int value, int t) {
        return gesture(GameProtoMsg.CMD.SUCK_GESTURE, "start", value, t);
    }

    public static GameProtoMsg.Msg stopSuckGesture(int t) {
        // A stop carries value 0, so only the command, the stop text and t tell it apart.
        return gesture(GameProtoMsg.CMD.SUCK_GESTURE, "stop", 0, t);
    }

    public static GameProtoMsg.Msg startGesture(int value, int t) {
        return gesture(GameProtoMsg.CMD.GESTURE, "start", value, t);
    }

    public static GameProtoMsg.Msg stopGesture(int t) {
        return gesture(GameProtoMsg.CMD.GESTURE, "stop", 0, t);
    }

    public static GameProtoMsg.Msg deepThroat(boolean on, int t) {
        DeepThroatEvent event = DeepThroatEvent.newBuilder().setState(on).setTime(t).build();
        return GameProtoMsg.Msg.newBuilder().setCmd(GameProtoMsg.CMD.DEEP_THROAT).setDeepThroat(event).build();
    }

    public static GameProtoMsg.Msg burst(boolean on, int t) {
        BurstEvent event = BurstEvent.newBuilder().setState(on).setTime(t).build();
        return GameProtoMsg.Msg.newBuilder().setCmd(GameProtoMsg.CMD.BURST).setBurst(event).build();
    }

    private static GameProtoMsg.Msg gesture(GameProtoMsg.CMD cmd, String type, int value, int t) {
        GestureEvent event = GestureEvent.newBuilder().setValue(value).setTime(t).build();
        GameProtoMsg.Msg.Builder builder = GameProtoMsg.Msg.newBuilder().setCmd(cmd).setText(type);
        // Suck gestures go in the suckGesture field and every other command goes in gesture, so
        // the field read back must match the command.
        if (cmd == GameProtoMsg.CMD.SUCK_GESTURE) {
            builder.setSuckGesture(event);
        } else {
            builder.setGesture(event);
        }
        return builder.build();
    }
}

/*
 * Replays recorded gesture commands in time: each record is parsed as a game message, its command
 * picks a handler, and the handler sleeps until the recorded time since the owner's start time
 * before applying the action to the owner and then notifying it. The message text decides start
 * versus stop for suck and plain gestures, while burst and deep throat carry an on/off state.
 * Records with other commands are skipped.
 */
package app.wave.playback;

import app.socket.proto.BurstEvent;
import app.socket.proto.DeepThroatEvent;
import app.socket.proto.GestureEvent;
import app.util2.Logger;

import com.google.protobuf.InvalidProtocolBufferException;
import com.britenix.ekou.websocket.proto.GameProtoMsg;

import java.util.Date;

public class GestureFilePlayer extends FilePlayer {

    @Override
    public void playBytes(byte[] line) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException on malformed bytes, which propagates to
        // the caller.
        GameProtoMsg.Msg message = GameProtoMsg.Msg.parseFrom(line);
        if (message == null) {
            Logger.error("WaveFileExecutor", "could not parse line: '0'");
            return;
        }

        final String type = message.getText();
        final GameProtoMsg.CMD cmd = message.getCmd();
        switch (cmd) {
            case SUCK_GESTURE:
                playSuck(message.getSuckGesture(), type);
                break;
            case GESTURE:
                playGesture(message.getGesture(), type);
                break;
            case BURST:
                playBurst(message.getBurst(), type);
                break;
            case DEEP_THROAT:
                playDeep(message.getDeepThroat(), type);
                break;
            default:
                break;
        }
    }



    public void playBurst(BurstEvent burst, String type) {
        // An interrupted wait drops this event without touching the owner.
        boolean okPlay = waitUntil(burst.getTime());
        if (!okPlay) {
            return;
        }
        owner.startBurst(burst.getState());
        owner.notifyBurst(burst.getState());
    }

    public void playDeep(DeepThroatEvent deepThroat, String type) {
        boolean okPlay = waitUntil(deepThroat.getTime());
        if (!okPlay) {
            return;
        }
        owner.startDeepThroat(deepThroat.getState());
        owner.notifyDeepThroat(deepThroat.getState());
    }

    // Sleeps until the event's time since playback start; false if interrupted
    public final boolean waitUntil(int touchTime) {
        // Example: start time 10000, now 10300, event time 1000: duration 300, so it sleeps 700
        // ms; an event time of 200 gives -100 and plays at once.
        long duration = new Date().getTime() - owner.getStartTime();
        long diffTouchTime = touchTime - duration;
        Logger.info("GamePlaybackActivity" + Thread.currentThread().getName(), "duration:" + duration + " " +
                "diffTouchTime:" + diffTouchTime + " touchTime:" + touchTime);
        if (diffTouchTime > 0) {
            try {
                // This blocks the calling thread, so records are replayed strictly in the order
                // they are passed in.
                Thread.sleep(diffTouchTime);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public void playSuck(GestureEvent suckGesture, String type) {
        boolean okPlay = waitUntil(suckGesture.getTime());
        if (!okPlay) {
            return;
        }
        int val = suckGesture.getValue();
        // Any text other than exactly "start", including empty, is treated as stop.
        if ("start".equals(type)) {
            owner.startSuckGesture(val);
            owner.notifyStartSuckGesture(val);
        } else {
            owner.stopSuckGesture();
            owner.notifyStopSuckGesture();
        }
    }

    public void playGesture(GestureEvent gesture, String type) {
        boolean okPlay = waitUntil(gesture.getTime());
        if (!okPlay) {
            return;
        }
        int val = gesture.getValue();
        if ("start".equals(type)) {
            owner.startGesture(val);
            owner.notifyStartGesture(val);
        } else {
            owner.stopGesture();
            owner.notifyStopGesture();
        }
    }
}

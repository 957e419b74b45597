/*
 * Replays recorded touch batches in time: playBytes parses a TouchBatch, sleeps until its recorded
 * time since the owner's start time, then dispatchTouches converts the points and routes them by
 * type code to the owner's touch handler and notifier.
 */
package app.wave.playback;

import app.socket.proto.TouchBatch;
import app.util2.Logger;

import com.google.protobuf.InvalidProtocolBufferException;
import com.britenix.ekou.common.response.GameTouchEventBean;
import com.britenix.ekou.common.response.TouchEvent;

import java.util.Date;
import java.util.List;

public class TouchFilePlayer extends FilePlayer {

    @Override
    public void playBytes(final byte[] line) throws InvalidProtocolBufferException {
        TouchBatch message = TouchBatch.parseFrom(line);
        if (message == null) {
            Logger.error("WaveFileExecutor", "could not parse line: '0'");
            return;
        }

        int type = message.getType();
        long duration = new Date().getTime() - owner.getStartTime();
        long touchTime = message.getTime();
        long diffTouchTime = touchTime - duration;
        // Both branches dispatch; only the sleep differs, and an interrupted sleep returns without
        // dispatching. Example: start 5000, now 5400, batch time 1000 sleeps 600 ms.
        if (diffTouchTime > 0) {
            try {
                Thread.sleep(diffTouchTime);
            } catch (InterruptedException e) {
                return;
            }
            dispatchTouches(type, message);
        } else {
            dispatchTouches(type, message);
        }

    }

    /**
     * Synchronized on the player, so two batches are never dispatched at once.
     */
    public final synchronized void dispatchTouches(final int type,
                                                   final TouchBatch message) {
        List<GameTouchEventBean> events = toBeans(message.getPointsList());
        // Handlers get TouchEvents timed at dispatch while notifiers get the beans; type codes
        // outside 0 to 4 are ignored.
        List<TouchEvent> touches = toTouchEvents(events, owner.getStartTime());
        // type codes: 0 move, 1 cancel, 2 leave, 3 start, 4 end
        switch (type) {
            case 0:
                owner.onTouchMoveEvents(touches);
                owner.notifyTouchMove(events);
                break;
            case 3:
                owner.onTouchStartEvents(touches);
                owner.notifyTouchStart(events);
                break;
            case 4:
                owner.onTouchEndEvents(touches);
                owner.notifyTouchEnd(events);
                break;
            case 1:
                owner.onTouchCancelEvents(touches);
                owner.notifyTouchCancel(events);
                break;
            case 2:
                owner.onTouchLeaveEvents(touches);
                owner.notifyTouchLeave(events);
                break;
        }
    }
}

/*
 * Records touch batches as protobuf TouchBatch messages, each stamped with a recording clock and a
 * numeric event type. Each touch callback advances the clock through tickElapsed and then writes
 * through writeTouches; gesture callbacks are ignored. The clock adds real time while touching but
 * caps each idle gap at one second, and the file counts as full past 60 whole seconds. Its type
 * code is the one FilePlayerFactory maps to TouchFilePlayer.
 */
package app.wave.file;

import app.socket.proto.TouchBatch;
import app.socket.proto.TouchPoint;

import com.britenix.ekou.common.response.TouchEvent;

import java.util.Date;
import java.util.List;

public class TouchWaveFile extends WaveFile {

    public long lastTouchTime = 0L;
    public long totalMillis = 0L;
    public Date lastTick = null;

    @Override
    public void onTouchStartEvents(List<TouchEvent> touches) {
        // Type 3 is start; the other handlers use 0 move, 4 end, 1 cancel and 2 leave, the codes
        // TouchFilePlayer dispatches on.
        writeTouches(touches, 3, tickElapsed());
    }

    @Override
    public void startSuckGesture(int strength) {

    }

    @Override
    public String getTypeCode() {
        return "9A13003F00000001";
    }

    @Override
    public void startDeepThroat(boolean on) {

    }

    @Override
    public void startBurst(boolean on) {

    }

    @Override
    public void stopSuckGesture() {

    }

    @Override
    public void stopGesture() {

    }

    @Override
    public void startGesture(int mode) {

    }

    @Override
    public int getSeconds() {
        return (int) (totalMillis / 1000);
    }

    @Override
    public void onTouchMoveEvents(List<TouchEvent> touches) {
        writeTouches(touches, 0, tickElapsed());
    }

    @Override
    public void onTouchEndEvents(List<TouchEvent> touches) {
        writeTouches(touches, 4, tickElapsed());
    }

    @Override
    public boolean isOverLimit() {
        return getSeconds() > 60;
    }

    @Override
    public void onTouchCancelEvents(List<TouchEvent> touches) {
        writeTouches(touches, 1, tickElapsed());
    }

    public final long tickElapsed() {
        // setCalcThread must have run before any touch event. The touch time is read here but
        // stored only at the end, so the idle check below uses the value from the previous call.
        long touchTime = calcThread.getTouchTime();
        Date now = new Date();
        if (lastTick == null) {
            lastTick = now;
        }
        long diff = now.getTime() - lastTick.getTime();
        // idle gaps count for at most one second
        if (!isTouching()) {
            diff = Math.min(diff, 1000L);
        }
        // Example: ticks at 1000 and 4000 ms add 3000 while touching, 1000 otherwise.
        totalMillis = totalMillis + diff;
        lastTick = now;
        lastTouchTime = touchTime;
        return totalMillis;
    }

    public boolean isTouching() {
        return lastTouchTime > 0;
    }

    /**
     * Synchronized on this recorder, so two batches are never written interleaved. The time is
     * narrowed to int.
     */
    public final synchronized void writeTouches(List<TouchEvent> touches, int type, long time) {
        TouchBatch.Builder touchBatchBuilder = TouchBatch.newBuilder();
        touchBatchBuilder.setTime((int) time);
        touchBatchBuilder.setType(type);
        // An empty list still writes a batch carrying time and type but no points.
        for (int i = 0; i < touches.size(); i++) {
            final TouchEvent event = touches.get(i);
            TouchPoint.Builder touchPointBuilder = TouchPoint.newBuilder();
            touchPointBuilder.setIdentifier(event.getIdentifier());
            touchPointBuilder.setX(event.getX());
            touchPointBuilder.setY(event.getY());
            touchBatchBuilder.addPoints(touchPointBuilder.build());
        }
        writeBytes(touchBatchBuilder.build().toByteArray());
    }

    @Override
    public void onTouchLeaveEvents(List<TouchEvent> touches) {
        writeTouches(touches, 2, tickElapsed());
    }
}

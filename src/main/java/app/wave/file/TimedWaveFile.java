/*
 * Records gesture commands as protobuf messages, each stamped with a recording clock from
 * tickElapsed, and tracks which gesture kinds are active. The clock advances by real time while a
 * gesture is active but by at most one second per idle gap, so long pauses add little. Its type
 * code is the one FilePlayerFactory maps to GestureFilePlayer; touch callbacks are ignored.
 */
package app.wave.file;

import app.util2.MessageBuilder;

import com.britenix.ekou.common.response.TouchEvent;

import java.util.Date;
import java.util.List;

public class TimedWaveFile extends WaveFile {
    public long elapsedMillis = 0L;
    public boolean suckGestureActive;
    public boolean gestureActive;
    public Date lastTick = null;

    @Override
    public void startSuckGesture(int strength) {
        // The message is written before the flag changes, so the gap leading up to a start is
        // timed with the previous state, capped if idle.
        writeMessage(MessageBuilder.startSuckGesture(strength, tickElapsed()));
        suckGestureActive = true;
    }

    @Override
    public void startDeepThroat(boolean on) {
        writeMessage(MessageBuilder.deepThroat(on, tickElapsed()));
        // Turning deep throat or burst off clears both flags, even if a separate gesture had set
        // one of them.
        suckGestureActive = on;
        gestureActive = on;
    }

    @Override
    public void startBurst(boolean on) {
        writeMessage(MessageBuilder.burst(on, tickElapsed()));
        suckGestureActive = on;
        gestureActive = on;
    }

    @Override
    public void stopSuckGesture() {
        writeMessage(MessageBuilder.stopSuckGesture(tickElapsed()));
        suckGestureActive = false;
    }

    @Override
    public int getSeconds() {
        return (int) (elapsedMillis / 1000);
    }

    @Override
    public boolean isOverLimit() {
        // Whole seconds only: 60999 ms gives 60 and is not over; 61000 ms gives 61 and is.
        return getSeconds() > 60;
    }

    @Override
    public void stopGesture() {
        writeMessage(MessageBuilder.stopGesture(tickElapsed()));
        gestureActive = false;
    }

    public final int tickElapsed() {
        Date now = new Date();
        // On the first call the reference is set to now, so the gap is zero and the clock is
        // returned unchanged.
        if (lastTick == null) {
            lastTick = now;
        }
        long diff = now.getTime() - lastTick.getTime();
        // idle gaps count for at most one second
        if (!isActive()) {
            diff = Math.min(diff, 1000L);
        }
        // Example: last tick at 2000 ms, now 7000 ms; idle adds 1000, active adds 5000.
        elapsedMillis = elapsedMillis + diff;
        lastTick = now;
        return (int) elapsedMillis;
    }

    public boolean isActive() {
        return suckGestureActive || gestureActive;
    }

    @Override
    public void startGesture(int mode) {
        writeMessage(MessageBuilder.startGesture(mode, tickElapsed()));
        gestureActive = true;
    }

    @Override
    public String getTypeCode() {
        return "9A13003F00010001";
    }


    @Override
    public void onTouchStartEvents(List<TouchEvent> touches) {

    }

    @Override
    public void onTouchMoveEvents(List<TouchEvent> touches) {

    }

    @Override
    public void onTouchEndEvents(List<TouchEvent> touches) {

    }

    @Override
    public void onTouchCancelEvents(List<TouchEvent> touches) {

    }

    @Override
    public void onTouchLeaveEvents(List<TouchEvent> touches) {

    }
}

package com.britenix.ekou.worker;

import com.britenix.ekou.common.response.TouchEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.main.strength.StrengthListener;

/**
 * Works out the play strength (0-100) every tick from the page's input: burst and deep throat
 * give full and high strength, a gesture gives its own level, touches give the distance their
 * points moved. A changed strength goes to the listener; every tick's strength is recorded (one
 * byte each) for the wave upload.
 */
public class CalcStrengthThread extends Thread {

    public enum StrengthType {
        NONE, TOUCH, GESTURE, SUCK_GESTURE, BURST, DEEP_THROAT
    }

    private static final long TICK_MILLIS = 200L;
    private static final int BURST_STRENGTH = 100;
    private static final int DEEP_THROAT_STRENGTH = 80;
    /** Pixels moved in one tick that count as one strength point. */
    private static final float PIXELS_PER_POINT = 5f;
    /** Strength of fingers that are down but still. */
    private static final int TOUCH_BASE_STRENGTH = 10;

    private volatile boolean running = true;
    private StrengthListener strengthListener;
    private final List<Byte> recordedData = new ArrayList<>();
    private final Map<Integer, TouchEvent> lastPoints = new HashMap<>();
    private float movedPixels;
    private long touchTime;
    private int gestureLevel = -1;
    private int suckGestureLevel = -1;
    private boolean burst;
    private boolean deepThroat;
    private StrengthType lastType = StrengthType.NONE;
    private int lastStrength = -1;

    public void setStrengthListener(StrengthListener strengthListener) {
        this.strengthListener = strengthListener;
    }

    /**
     * Ends the loop; the thread finishes after its current tick.
     */
    public void stopCalc() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
            tick();
        }
    }

    private void tick() {
        StrengthType type;
        int strength;
        synchronized (this) {
            if (burst) {
                type = StrengthType.BURST;
                strength = BURST_STRENGTH;
            } else if (deepThroat) {
                type = StrengthType.DEEP_THROAT;
                strength = DEEP_THROAT_STRENGTH;
            } else if (gestureLevel >= 0) {
                type = StrengthType.GESTURE;
                strength = gestureLevel;
            } else if (suckGestureLevel >= 0) {
                type = StrengthType.SUCK_GESTURE;
                strength = suckGestureLevel;
            } else if (!lastPoints.isEmpty()) {
                type = StrengthType.TOUCH;
                strength = TOUCH_BASE_STRENGTH + (int) (movedPixels / PIXELS_PER_POINT);
            } else {
                type = StrengthType.NONE;
                strength = 0;
            }
            strength = Math.max(0, Math.min(100, strength));
            movedPixels = 0;
            recordedData.add((byte) strength);
        }
        StrengthListener listener = strengthListener;
        if (listener != null && (strength != lastStrength || type != lastType)) {
            listener.onStrength(type, strength);
        }
        lastStrength = strength;
        lastType = type;
    }

    public synchronized void onPreGestureStart(int level) {
        gestureLevel = level;
    }

    public synchronized void onPreGestureStop() {
        gestureLevel = -1;
    }

    public synchronized void onPreSuckGestureStart(int level) {
        suckGestureLevel = level;
    }

    public synchronized void onPreSuckGestureStop() {
        suckGestureLevel = -1;
    }

    public synchronized void onBurstActivated(boolean on) {
        burst = on;
    }

    public synchronized void onDeepThroatActivated(boolean on) {
        deepThroat = on;
    }

    public synchronized void onTouchStart(List<TouchEvent> events) {
        if (events == null) {
            return;
        }
        if (lastPoints.isEmpty()) {
            touchTime = System.currentTimeMillis();
        }
        for (TouchEvent event : events) {
            lastPoints.put(event.getIdentifier(), event);
        }
    }

    public synchronized void onTouchMove(List<TouchEvent> events) {
        if (events == null) {
            return;
        }
        for (TouchEvent event : events) {
            TouchEvent last = lastPoints.put(event.getIdentifier(), event);
            if (last != null) {
                float dx = event.getX() - last.getX();
                float dy = event.getY() - last.getY();
                movedPixels += (float) Math.sqrt(dx * dx + dy * dy);
            }
        }
    }

    public synchronized void onTouchEnd(List<TouchEvent> events) {
        removePoints(events);
    }

    public synchronized void onTouchCancel(List<TouchEvent> events) {
        removePoints(events);
    }

    public synchronized void onTouchLeave(List<TouchEvent> events) {
        removePoints(events);
    }

    private void removePoints(List<TouchEvent> events) {
        if (events == null) {
            return;
        }
        for (TouchEvent event : events) {
            lastPoints.remove(event.getIdentifier());
        }
        if (lastPoints.isEmpty()) {
            touchTime = 0L;
        }
    }

    /**
     * When the current touch began (ms since the epoch), 0 while no finger is down.
     */
    public synchronized long getTouchTime() {
        return touchTime;
    }

    /**
     * A copy of the strengths recorded so far, one per tick.
     */
    public synchronized List<Byte> getRecordedData() {
        return new ArrayList<>(recordedData);
    }
}

/*
 * Draws concentric rings that expand from a centre point and fade out, driven by two message loops
 * on a WeakHandler. start stores the geometry in static fields that each Ring reads through the
 * static getters. It then queues a spawn message (what 1) that adds a ring every 1000 ms, and a
 * grow message (what 0) that enlarges all rings every 20 ms and requests a redraw. stop only sets
 * a flag: spawning ends, and with a positive ringStep growing goes on until the last ring passes
 * maxRadius. onDraw paints the current ring list.
 */
package com.britenix.ekou.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.ui.handler.WeakHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanUserAnimationView extends View {
    public static int centerX;
    public static int centerY;
    public static int startRadius, maxRadius, ringStep, ringColor;
    public boolean stopped;
    public final List<Ring> rings = new ArrayList<Ring>();
    public final Paint paint = new Paint();
    public Handler handler;

    public ScanUserAnimationView(Context context) {
        this(context, null);
    }

    public ScanUserAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so every instance has its handler.
        this.handler = new RingHandler(this);
    }

    public void start(int centerX, int centerY, int startRadius, int maxRadius, int ringStep, int ringColor) {
        this.stopped = false;
        ScanUserAnimationView.centerX = centerX;
        ScanUserAnimationView.centerY = centerY;
        ScanUserAnimationView.ringColor = ringColor;
        ScanUserAnimationView.ringStep = ringStep;
        ScanUserAnimationView.maxRadius = maxRadius;
        ScanUserAnimationView.startRadius = startRadius;
        // Cancels loops left from an earlier start, so a restart never runs two grow loops that
        // would double the ring speed.
        this.handler.removeCallbacksAndMessages(null);
        this.rings.clear();
        // Spawn is queued before grow so the first grow tick already finds a ring.
        this.handler.obtainMessage(1).sendToTarget();
        this.handler.obtainMessage(0).sendToTarget();
    }

    public void stop() {
        this.stopped = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Ring r : this.rings) {
            r.draw(canvas, this.paint);
        }
    }

    public static final class RingHandler extends WeakHandler<ScanUserAnimationView> {
        public RingHandler(ScanUserAnimationView view) {
            super(view);
        }

        @Override
        public void handleWeakMessage(ScanUserAnimationView view, Message msg) {
            switch (msg.what) {
                // Grow tick every 20 ms: each ring grows by ringStep and is removed once past
                // maxRadius. The loop reschedules while rings remain or spawning goes on, so a
                // ring spawned after the list emptied still grows.
                case 0: {
                    for (Iterator<Ring> i = view.rings.iterator(); i.hasNext(); ) {
                        Ring r = i.next();
                        r.grow();
                        // Example: with startRadius 20, ringStep 2 and maxRadius 200, a ring is
                        // removed at radius 202, after 91 ticks or about 1.8 s, so about two rings
                        // are alive at once. With ringStep 0 or less no ring ever passes
                        // maxRadius.
                        if (r.radius > maxRadius) {
                            i.remove();
                        }
                    }
                    view.postInvalidate();
                    if (view.rings.size() > 0 || !view.stopped) {
                        view.handler.sendEmptyMessageDelayed(0, 20);
                    }
                }
                break;
                case 1: {
                    // Returning without rescheduling ends the spawn loop, and only a new start
                    // call begins it again.
                    if (view.stopped) {
                        return;
                    }
                    // Caps the list at five rings; when it is full, the oldest ring, at index 0,
                    // is dropped for the new one.
                    if (view.rings.size() < 5) {
                        view.rings.add(new Ring());
                    } else {
                        view.rings.remove(0);
                        view.rings.add(new Ring());
                    }
                    view.handler.sendMessageDelayed(view.handler.obtainMessage(1), 1000);
                }
                break;
            }
        }
    }

    public static final class Ring {
        /**
         * Taken from the static startRadius when the ring is created, so it reflects the most
         * recent start call.
         */
        public int radius = getStartRadius();

        public static int getRadius(Ring ring) {
            return ring.radius;
        }

        public void grow() {
            this.radius += getRingStep();
        }

        public void draw(Canvas canvas, Paint paint) {
            if (radius > getMaxRadius()) {
                return;
            }
            paint.setColor(getRingColor()); //paint color
            // Alpha falls linearly from 190 at radius 0 to 0 at maxRadius; for radius 100 of 200
            // it is 190 * 0.5 = 95.
            paint.setAlpha((int) (190 * (1.0f - radius / (float) getMaxRadius()))); //paint alpha
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            // A 360-degree sweep without the centre gives a full circle outline inside the square
            // that bounds the current radius.
            canvas.drawArc(getCenterX() - radius, getCenterY() - radius,
                    getCenterX() + radius, getCenterY() + radius,
                    360, 360, false, paint);
        }
    }

    public static boolean isStopped(ScanUserAnimationView view) {
        return view.stopped;
    }

    /**
     * Returns the live list, not a copy, so callers see the handler's rings and can change them.
     */
    public static List getRings(ScanUserAnimationView view) {
        return view.rings;
    }

    public static Handler getHandler(ScanUserAnimationView view) {
        return view.handler;
    }

    public static int getMaxRadius() {
        return maxRadius;
    }

    public static int getStartRadius() {
        return startRadius;
    }

    public static int getRingStep() {
        return ringStep;
    }

    public static int getRingColor() {
        return ringColor;
    }

    public static int getCenterX() {
        return centerX;
    }

    public static int getCenterY() {
        return centerY;
    }
}

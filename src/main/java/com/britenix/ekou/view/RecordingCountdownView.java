/*
 * Draws a circular 60-second recording countdown and drives it with a message loop. start() resets
 * elapsed, records the start time and queues the first tick. TimerHandler then recomputes elapsed,
 * notifies the CountdownListener, redraws and requeues itself every 50 ms until more than 60 s
 * have passed, when it calls onFinish and stops. stop() removes any pending tick. onDraw reads
 * only elapsed, so the ring and label show the state of the last tick.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.ui.handler.WeakHandler;

public class RecordingCountdownView extends View {
    public long startTime;
    /**
     * Milliseconds since start(), written only by the tick handler; onDraw derives both the arc
     * sweep and the remaining seconds from it.
     */
    public long elapsed;
    public Paint paint;
    public Rect textBounds;
    public CountdownListener countdownListener;
    public TimerHandler handler;

    public RecordingCountdownView(Context context) {
        this(context, null);
    }

    public RecordingCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        this.paint = new Paint();
        this.textBounds = new Rect();
        this.handler = new TimerHandler(this);
    }

    public static final int COLOR_BACKGROUND = Color.parseColor("#F0F0F0");
    public static final int COLOR_PROGRESS = Color.parseColor("#27A3B1");
    public static final int COLOR_WARNING = Color.parseColor("#8B0000");
    public static final int COLOR_TEXT_WHITE = Color.parseColor("#FFFFFF");

    public void start() {
        elapsed = 0;
        startTime = System.currentTimeMillis();
        // Message code 0 is the only one the handler acts on; every later tick is queued by the
        // handler itself.
        handler.sendEmptyMessageAtTime(0, 50);
    }

    public void stop() {
        handler.removeMessages(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int startX = 12;
        int startY = 12;
        // The arc rectangle is inset 12 px, half of the 24 px stroke, so the stroke's outer edge
        // meets the view border.
        int endX = getWidth() - 12;
        int endY = getHeight() - 12;
        float radius = (Math.min(getWidth(), getHeight()) / 2f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_BACKGROUND);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

        paint.setStrokeWidth(24f);
        // Under 10 s of recording the ring uses the warning color; from 10 s on it uses the
        // progress color.
        paint.setColor(elapsed >= 10000 ? COLOR_PROGRESS : COLOR_WARNING);
        paint.setStyle(Paint.Style.STROKE);
        // One full turn equals the 60 second limit
        float progress = (elapsed * 360f) / (60 * 1000);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; elapsed 15000 gives 90 degrees,
        // a quarter ring, and the sweep is capped at a full 360.
        canvas.drawArc(startX, startY, endX, endY, -90, Math.min(progress, 360), false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TEXT_WHITE);
        paint.setTextSize(50f);
        paint.setColor(COLOR_PROGRESS);

        paint.setStrokeWidth(0f);
        // Integer division truncates: elapsed 12345 ms leaves 47655 ms, shown as "47s".
        String progressText = String.valueOf((60000L - elapsed) / 1000) + "s";
        paint.getTextBounds(progressText, 0, progressText.length(), textBounds);

        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();

        // Centers the text vertically; metrics top is negative, so with height 200, top -53 and
        // bottom 14 the baseline is (200 - 14 - 53) / 2 + 53 = 119.
        int baseline = (getMeasuredHeight() - metricsInt.bottom + metricsInt.top) / 2 - metricsInt.top;
        canvas.drawText(progressText, (getMeasuredWidth() / 2f) - (textBounds.width() / 2f), baseline, paint);
    }

    public static final class TimerHandler extends WeakHandler<RecordingCountdownView> {

        public TimerHandler(RecordingCountdownView owner) {
            super(owner);
        }

        @Override
        public void handleWeakMessage(RecordingCountdownView owner, Message msg) {
            if (msg.what == 0) {
                owner.elapsed = System.currentTimeMillis() - owner.startTime;
                // Past 60000 ms the loop ends: onFinish fires, and no invalidate or new tick
                // follows, so the last drawn frame stays on screen.
                if (owner.elapsed > 60000) {
                    if (owner.countdownListener != null) {
                        owner.countdownListener.onFinish();
                    }
                    return;
                } else if (owner.countdownListener != null) {
                    owner.countdownListener.onTick(owner.elapsed);
                }
                owner.invalidate();
                sendEmptyMessageDelayed(0, 50);
            }
        }
    }

    public void setCountdownListener(CountdownListener listener) {
        this.countdownListener = listener;
    }

    public interface CountdownListener {
        void onTick(long elapsedTime);

        void onFinish();
    }
}

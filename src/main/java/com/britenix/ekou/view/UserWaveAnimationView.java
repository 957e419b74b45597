/*
 * Draws 40 vertical bars whose heights come from the bytes HexUtil.fromHex gives for a hex string.
 * While running, a Runnable reposts itself on the view every 100 ms, moving the starting byte by
 * one and redrawing, so the pattern scrolls and wraps around the data; stopWave clears the flag
 * and removes the pending post.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.HexUtil;

/**
 * Draws a wave's strength bytes (hex text) as bars; while started the bars scroll.
 */
public class UserWaveAnimationView extends View {
    private static final int BAR_COUNT = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] levels = new byte[0];
    private int offset;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            offset++;
            invalidate();
            postDelayed(this, 100);
        }
    };

    public UserWaveAnimationView(Context context) {
        this(context, null);
    }

    public UserWaveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Odd-length or non-hex data draws nothing.
     */
    public void setWaveData(String waveData, boolean cup) {
        byte[] data = waveData == null ? null : HexUtil.fromHex(waveData);
        levels = data == null ? new byte[0] : data;
        paint.setColor(cup ? Color.parseColor("#5AB9CF") : Color.parseColor("#DE60AD"));
        offset = 0;
        invalidate();
    }

    public void startWave() {
        // The flag keeps a second startWave from starting a second tick chain, which would double
        // the scroll speed.
        if (!running) {
            running = true;
            post(tick);
        }
    }

    public void stopWave() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (levels.length == 0) {
            return;
        }
        float barWidth = getWidth() / (float) BAR_COUNT;
        float h = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bytes are read as 0 to 255. Example: with 3 bytes and offset 5, bar 0 uses byte 2,
            // and data shorter than 40 bytes repeats across the bars.
            int level = levels[(i + offset) % levels.length] & 0xff;
            // A floor of one twentieth of the height keeps a zero byte visible; byte 128 in a 100
            // px view gives about 50 px.
            float barHeight = Math.max(h * level / 255f, h / 20);
            float left = i * barWidth;
            canvas.drawRect(left + barWidth / 4, (h - barHeight) / 2, left + barWidth * 3 / 4, (h + barHeight) / 2, paint);
        }
    }
}

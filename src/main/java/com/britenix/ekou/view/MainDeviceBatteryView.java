/*
 * Draws a battery: a gray outline over the left 92% of the width, a small terminal in the
 * remaining strip, a fill bar sized to the stored percentage, and the percentage as text centered
 * on the body.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Large battery shape of the connected-device page, filled to the battery percentage.
 */
public class MainDeviceBatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int battery;

    public MainDeviceBatteryView(Context context) {
        this(context, null);
    }

    public MainDeviceBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBattery(int battery) {
        // Example: 130 is stored as 100 and -5 as 0, so the fill never runs past the body.
        this.battery = Math.max(0, Math.min(100, battery));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float body = w * 0.92f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h / 12);
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, body, h, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(body, h / 3, w, h * 2 / 3, paint);
        // At 20 or below the fill is red, else green; in a 200 px wide view the body is 184 px,
        // and 50 fills 92 px.
        paint.setColor(battery <= 20 ? Color.RED : Color.GREEN);
        canvas.drawRect(0, 0, body * battery / 100f, h, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(h / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting by half of descent plus ascent centers the glyphs on h / 2 instead of putting
        // the baseline there.
        canvas.drawText(battery + "%", body / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}

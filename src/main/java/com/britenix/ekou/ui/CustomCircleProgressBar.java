/*
 * Draws everything in onDraw from two fields, a progress clamped to 0–100 and a loading flag, and
 * each setter stores its value and calls invalidate to redraw. The ring fits the smaller of width
 * and height, anchored at the top-left.
 */
package com.britenix.ekou.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round battery indicator: an arc for the percentage with the number in the middle. While loading
 * (no device info yet, or no device) it shows a grey ring and "--".
 */
public class CustomCircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * Starts true, so the grey ring and -- show until setLoading(false) is called.
     */
    private boolean loading = true;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps input, e.g. 130 becomes 100 and -5 becomes 0, so the sweep never passes a full
        // circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The indicator loads until a device reports its battery, so loading means no device.
     */
    public boolean isDeviceNotConnected() {
        return loading;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the size and the oval is inset by half of it to keep the ring
        // inside; e.g. 200 px gives a 20 px stroke and an oval from 10 to 190.
        float stroke = size / 10f;
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (!loading) {
            // 20 or less draws red, above that green; the arc starts at -90 degrees, the top, and
            // sweeps clockwise, e.g. 25 gives 90 degrees.
            paint.setColor(progress <= 20 ? Color.RED : Color.GREEN);
            canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = loading ? "--" : progress + "%";
        // Subtracting half of descent plus ascent centres the text vertically on the middle.
        canvas.drawText(text, size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}

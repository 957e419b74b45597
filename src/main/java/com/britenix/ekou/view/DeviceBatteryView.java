/*
 * Reads the session's device info on every onDraw instead of keeping state, so it shows a new
 * battery level only after the view is invalidated.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;

import app.core.UserSession;

/**
 * Small battery icon with the connected device's percentage next to it ("--" without a device).
 */
public class DeviceBatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressTextColor = Color.WHITE;

    public DeviceBatteryView(Context context) {
        this(context, null);
    }

    public DeviceBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressTextColor(int color) {
        this.progressTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DeviceInfoResult info = UserSession.getDeviceInfo();
        // With no device info the value is -1, which prints -- and leaves the body unfilled.
        int battery = info == null ? -1 : info.getElectricityQuantity();
        float h = getHeight();
        // The body is 0.9 h wide and spans 30 % to 70 % of the height; e.g. h = 100 gives a 90 by
        // 40 box.
        float w = h * 0.9f;
        float top = h * 0.3f;
        float bottom = h * 0.7f;
        paint.setColor(progressTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h / 20);
        canvas.drawRect(0, top, w, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        // Fill width is capped at 100, so 50 fills 45 of 90 px; 0 draws only the outline but still
        // prints 0%.
        if (battery > 0) {
            canvas.drawRect(0, top, w * Math.min(battery, 100) / 100f, bottom, paint);
        }
        paint.setTextSize(h / 2);
        String text = battery < 0 ? "--" : battery + "%";
        // The text starts h / 5 to the right of the body and is centred vertically through the
        // ascent and descent offset.
        canvas.drawText(text, w + h / 5, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}

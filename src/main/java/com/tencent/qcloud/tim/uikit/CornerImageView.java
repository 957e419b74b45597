/*
 * Image view that draws a corner badge over its image at the top right: either a small red dot, or
 * a red disc with a white ring and an optional count. The badge is drawn in onDraw after the
 * image, only while cornerVisible is true, and each setter stores its state and posts an
 * invalidate so the next draw picks it up.
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util2.ScreenUtils;

import java.util.Locale;

/**
 * 配置一些角标类型
 *
 */
public class CornerImageView extends AppCompatImageView {

    public boolean cornerVisible;
    /**
     * 1 selects the dot; any other value, including the default 0, selects the numbered disc.
     */
    public int cornerStyle;
    public static final float DOT_RADIUS = ScreenUtils.dpToPx(3);
    public static final float BADGE_RADIUS = ScreenUtils.dpToPx(8);
    public static final float STROKE_WIDTH = ScreenUtils.dpToPx(1.5f);
    public final int badgeColor = Color.parseColor("#FF6060");

    public static final float TEXT_SIZE = ScreenUtils.dpToPx(7);

    public int number;
    public final Paint paint;


    public CornerImageView(Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerStyle = 0;
        cornerVisible = false;
        paint = new Paint();
    }

    public final String formatNumber(int number){
        // Counts above 99 are capped, e.g. 150 shows 99+ while 99 shows 99.
        if (number > 99) return "99+";
        return String.valueOf(number);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cornerVisible) return;
        int w = getWidth();
        float radius = BADGE_RADIUS;

        canvas.save();

        // Moves the origin so the badge's 2 * radius box ends at the right edge, along the top edge.
        canvas.translate(w - radius * 2, 0);

        //圆点
        if (cornerStyle == 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(badgeColor);
            canvas.drawCircle(radius, radius, DOT_RADIUS, paint);
        } else {//数字
            paint.setStrokeWidth(STROKE_WIDTH);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(badgeColor);
            // The stroke is centred on the radius, so shrinking the fill by half the stroke width
            // makes it meet the ring's inner edge.
            canvas.drawCircle(radius, radius, radius - STROKE_WIDTH / 2, paint);

            // A zero or negative count draws the disc with no text.
            if (number > 0) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(TEXT_SIZE);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Baseline that centres the text's top-to-bottom span on the badge centre; e.g.
                // top -10, bottom 3 and radius 24 give 6.5 - 3 + 24 = 27.5.
                float y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + radius;
                canvas.drawText(String.format(Locale.getDefault(), "%s", formatNumber(number)), radius, y, paint);
            }
        }

        canvas.restore();

    }

    public void setCornerStyle(int cornerStyle) {
        this.cornerStyle = cornerStyle;
        // postInvalidate lets the setters be called from any thread.
        postInvalidate();
    }

    public void setCornerVisible(boolean visible) {
        this.cornerVisible = visible;
        postInvalidate();
    }

    /**
     * 设置数量
     **/
    public void setNumber(int num) {
        this.number = num;
        postInvalidate();
    }
}

/*
 * A radio button whose compound drawables are all scaled to one square size and which can draw a
 * badge at the top of the view. The drawables and the size come from styled attributes in the
 * constructor. setBadge and setCorner store the badge type and count and request a redraw. onDraw
 * then paints either a plain dot, or a white-ringed circle with the count, over the normal button
 * drawing.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import app.core.AttrIds;
import app.util2.ScreenUtils;

import java.util.Locale;

/**
 *
 * 自定义RadioButton
 *
 */
public class MyRadioButton extends AppCompatRadioButton {
    public int drawableSize;
    public static final float dotRadius = ScreenUtils.dpToPx(6.0f);
    public static final float badgeRadius = ScreenUtils.dpToPx(8.0f);
    public static final float strokeWidth = ScreenUtils.dpToPx(1.5f);
    public static final float badgeTextSize = ScreenUtils.dpToPx(7.0f);
    public int badgeType = 0;
    public boolean visible = false;
    public int count;
    public final int badgeColor = Color.parseColor("#FF6060");
    public final Paint paint = new Paint();
    public final Rect drawingRect = new Rect();

    public MyRadioButton(Context context) {
        this(context, null);
        setWillNotDraw(false);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取自定义attr
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.MY_RADIO_BUTTON);
        // Only attributes present in the XML are visited. drawableSize is assigned only when index
        // 3 appears; otherwise it keeps its field value of 0.
        int n = ta.getIndexCount();
        Drawable right = null;
        Drawable left = null;
        Drawable top = null;
        Drawable bottom = null;
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    top = ta.getDrawable(attr);
                    break;
                case 1:
                    right = ta.getDrawable(attr);
                    break;
                case 2:
                    bottom = ta.getDrawable(attr);
                    break;
                case 3:
                    drawableSize = ta.getDimensionPixelSize(3, 50);
                    break;
                case 4:
                    left = ta.getDrawable(attr);
                    break;
            }
        }
        ta.recycle();
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * 格式化消息数量
     */
    public final String formatCount(int count) {
        // Counts above 99 become "99+", so 150 shows "99+" and 42 shows "42".
        return (count > 99 ? "99+" : String.valueOf(count));
    }

    public void setBadge(int badgeType, int count) {
        this.badgeType = badgeType;
        this.count = count;
        // A count of 0 or less hides the badge.
        this.visible = count > 0;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) return;
        final int width = getWidth();
        getDrawingRect(drawingRect);

        // Badge type 1 is the dot drawn with dotRadius. Any other type uses the larger badgeRadius
        // with a ring and the count.
        float radius = badgeRadius;
        if (badgeType == 1) {
            radius = dotRadius;
        }

        canvas.save();
        // Shifts the canvas so the badge centre, drawn at (radius, radius), lands at x = (width +
        // drawableSize) / 2. That is the right edge of a drawableSize-wide box centred in the
        // view; for width 200 and drawableSize 60 it is x = 130.
        canvas.translate(((width + drawableSize) / 2f - radius), 0);

        if (badgeType == 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(badgeColor);
            canvas.drawCircle(radius, radius, dotRadius, paint);
        } else {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(radius, radius, radius, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(badgeColor);
            // The fill is shrunk by half the stroke width so it fits inside the white ring.
            canvas.drawCircle(radius, radius, radius - (strokeWidth / 2), paint);

            if (count > 0) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(badgeTextSize);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Places the baseline so the text's vertical centre is at y = radius. With top -10
                // and bottom 3, the baseline is 13 / 2 - 3 + radius, which is radius + 3.5.
                float textBaseLineY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + radius;
                canvas.drawText(String.format(Locale.getDefault(), "%s", formatCount(count)), radius, textBaseLineY, paint);
            }
        }

        canvas.restore();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Every non-null drawable gets square bounds of drawableSize, whatever its intrinsic size,
        // before being set.
        if (right != null) {
            right.setBounds(0, 0, drawableSize, drawableSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, drawableSize, drawableSize);
        }
        if (left != null) {
            left.setBounds(0, 0, drawableSize, drawableSize);
        }
        if (top != null) {
            top.setBounds(0, 0, drawableSize, drawableSize);
        }
        setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Shows the dot badge, which appears for a count above 0 and is hidden at 0. The number itself
     * is not drawn.
     */
    public void setCorner(int count) {
        setBadge(1, count);
    }
}

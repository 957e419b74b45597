/*
 * Stand-in for ViewPagerIndicator (com.zhpan.indicator, used by BannerViewPager): one slider per
 * page, the current page's in the checked colour; circles, or round rects half as high as wide.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private IndicatorOptions options = new IndicatorOptions();

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorOptions(IndicatorOptions options) {
        this.options = options;
        requestLayout();
        invalidate();
    }

    public void setPageSize(int pageSize) {
        options.pageSize = pageSize;
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        options.currentPosition = position;
        invalidate();
    }

    private int sliderWidth() {
        return options.sliderWidth > 0 ? options.sliderWidth : (int) (8 * getResources().getDisplayMetrics().density);
    }

    private int sliderHeight() {
        return options.indicatorStyle == IndicatorOptions.STYLE_CIRCLE ? sliderWidth() : sliderWidth() / 2;
    }

    private int gap() {
        return options.sliderGap >= 0 ? options.sliderGap : sliderWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = options.pageSize;
        int width = n <= 0 ? 0 : n * sliderWidth() + (n - 1) * gap();
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(sliderHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * The stub never reads slideMode, so the highlight jumps straight to the current page instead
     * of sliding there with the library's animation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = sliderWidth();
        int h = sliderHeight();
        for (int i = 0; i < options.pageSize; i++) {
            paint.setColor(i == options.currentPosition ? options.checkedColor : options.normalColor);
            float left = getPaddingLeft() + i * (w + gap());
            rect.set(left, getPaddingTop(), left + w, getPaddingTop() + h);
            canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        }
    }
}

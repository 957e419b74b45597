/*
 * Draws a centered circle filled with a diagonal two-color gradient, its radius being a fraction
 * of half the view's smaller side. startAnimation runs one ValueAnimator whose updates store that
 * fraction and redraw; a new start cancels the previous animator, pause and resume act on the
 * current one, and detaching the view cancels it.
 */
package com.britenix.ekou.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Training circle: over a step it grows (relax/vibration) or shrinks (tighten), filled with a
 * gradient of the two colors of the training type.
 */
public class HealthTrainingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor = Color.LTGRAY;
    private int endColor = Color.GRAY;
    /**
     * Radius scale; animations move it between 0.5 and 1, and before the first one the circle is
     * drawn full.
     */
    private float fraction = 1f;
    private ValueAnimator animator;

    public HealthTrainingView(Context context) {
        this(context, null);
    }

    public HealthTrainingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /**
     * Grows from the small to the full circle when expand is true, else shrinks, in duration ms.
     */
    public void startAnimation(boolean expand, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = expand ? ValueAnimator.ofFloat(0.5f, 1f) : ValueAnimator.ofFloat(1f, 0.5f);
        // A duration of 0 or less becomes 1 ms, so the step jumps almost at once to its end value.
        animator.setDuration(Math.max(duration, 1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void pauseAnimation() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resumeAnimation() {
        if (animator != null) {
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 200×300 view gives cx 100 and cy 150, so the radius is 100 at fraction 1 and
        // 50 at 0.5.
        float radius = Math.min(cx, cy) * fraction;
        // The gradient runs across the circle's bounding square, so it is rebuilt on each draw to
        // follow the current radius.
        paint.setShader(new LinearGradient(cx - radius, cy - radius, cx + radius, cy + radius,
                startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
    }
}

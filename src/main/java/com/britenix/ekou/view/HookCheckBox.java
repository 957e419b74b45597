/*
 * Draws a round check box with a hook mark and flips its checked state on every click. Colours,
 * stroke width, initial state and a draw type are read from styled attributes, with built-in
 * defaults when none are given. The draw type picks a drawer object that paints the circle and
 * hook with the one shared paint. Size changes fix the circle radius and hook length, and onDraw
 * centres the canvas and lets the drawer paint inside an offscreen layer. State changes from
 * clicks or setChecked are reported to a single OnCheckChangeListener.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import app.core.AttrIds;

public class HookCheckBox extends View {
    public int checkedColor;
    public int uncheckedColor;
    public int checkedHookColor;
    public int uncheckedHookColor;
    public float strokeWidth;
    public int width;
    public int height;
    public float radius;
    public float hookLength;
    public boolean checked;
    public Paint paint;
    public BaseDrawer drawer;
    public PorterDuffXfermode xfermode;
    public OnCheckChangeListener onCheckChangeListener;

    public HookCheckBox(Context context) {
        this(context, null);
    }

    public HookCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HookCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        initAttrs(context, attrs, defStyle);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(uncheckedColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Software rendering, together with the layer saved in onDraw, lets the XOR transfer mode
        // used by XorDrawer combine the hook with the circle drawn just before it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);

        // installs the toggling click wrapper even when no listener is set
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Attribute indices 0 and 5 give the checked and unchecked circle colours, 1 and 6 the hook
     * colours, 2 the initial state, 3 the stroke width and 4 the draw type. Draw type 2 selects
     * XorDrawer, and 1, the default, selects FillDrawer.
     */
    public final void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        int defCheckedColor = Color.argb(255, 254, 201, 77);
        int defUncheckedColor = Color.argb(255, 234, 234, 234);
        int defCheckedHookColor = Color.argb(255, 53, 40, 33);
        int defUncheckedHookColor = Color.argb(255, 255, 255, 255);
        float defStrokeWidth = dpToPx(context, 1.5f);
        int drawType = 1;

        if (attrs != null) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, AttrIds.HOOK_CHECK_BOX, defStyle, 0);
            checkedColor = attrsArray.getColor(0, defCheckedColor);
            uncheckedColor = attrsArray.getColor(5, defUncheckedColor);

            checkedHookColor = attrsArray.getColor(1, defCheckedHookColor);
            uncheckedHookColor = attrsArray.getColor(6, defUncheckedHookColor);

            drawType = attrsArray.getInt(4, 1);
            checked = attrsArray.getBoolean(2, false);
            strokeWidth = attrsArray.getDimension(3, defStrokeWidth);

            attrsArray.recycle();
        } else {
            checkedColor = defCheckedColor;
            uncheckedColor = defUncheckedColor;

            checkedHookColor = defCheckedHookColor;
            uncheckedHookColor = defUncheckedHookColor;

            drawType = 1;
            checked = false;
            strokeWidth = defStrokeWidth;
        }

        if (drawType == 2) {
            drawer = new XorDrawer();
        } else if (drawType == 1) {
            drawer = new FillDrawer();
        }
    }

    /**
     * An EXACTLY spec is used as given. Otherwise the size is 80 pixels, capped by the spec size
     * under AT_MOST, so AT_MOST 50 yields 50 and AT_MOST 200 yields 80.
     */
    public final int measureSize(int measureSpec) {
        int mySize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            mySize = specSize;
        } else {
            int defaultSize = 80;
            if (specMode == MeasureSpec.AT_MOST) {
                mySize = Math.min(defaultSize, specSize);
            } else {
                mySize = defaultSize;
            }
        }
        return mySize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawers paint into a separate layer so the XOR mode only mixes the hook with this
        // view's own circle and not with what lies beneath the view.
        int sc = canvas.saveLayer(-width / 2f, -height / 2f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        {
            // Moves the origin to the view centre so the drawers can draw the circle at (0, 0).
            canvas.translate(width / 2, height / 2);
            drawer.drawBackground(canvas);
            drawer.drawHook(canvas);
        }
        canvas.restoreToCount(sc);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The radius is 90% of half the shorter side and the hook arm is 80%, so an 80 by 100 view
        // gives radius 36 and hookLength 32.
        radius = Math.min(width, height) / 2.0f * 0.9f;
        hookLength = Math.min(width, height) / 2.0f * 0.8f;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The listener is called even when the value is unchanged, and before the redraw is requested.
     */
    public HookCheckBox setChecked(boolean checked) {
        this.checked = checked;
        if (onCheckChangeListener != null) {
            onCheckChangeListener.onCheckedChanged(this.checked);
        }
        invalidate();
        return this;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener l) {
        onCheckChangeListener = l;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(new ClickWrapper(l));
    }

    /**
     * Wraps every listener passed to setOnClickListener. A click first toggles checked, redraws
     * and notifies the check listener, and only then runs the caller's listener, which may be
     * null.
     */
    public class ClickWrapper implements View.OnClickListener {
        public View.OnClickListener listener;

        public ClickWrapper(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            checked = !checked;
            invalidate();
            if (onCheckChangeListener != null) {
                onCheckChangeListener.onCheckedChanged(checked);
            }
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    public class BaseDrawer {
        public BaseDrawer() {
        }

        /**
         * The base methods only choose the colour for the current state; the fill style is left to
         * subclasses. drawHook leaves the shared paint in STROKE style afterwards.
         */
        public void drawBackground(Canvas canvas) {
            if (checked) {
                paint.setColor(checkedColor);
            } else {
                paint.setColor(uncheckedColor);
            }

            canvas.drawCircle(0, 0, radius, paint);
        }

        public void drawHook(Canvas canvas) {
            if (checked) {
                paint.setColor(checkedHookColor);
            } else {
                paint.setColor(uncheckedHookColor);
            }

            paint.setStyle(Paint.Style.STROKE);

            canvas.save();
            {
                // With radius 36, the hook's corner sits at (-4.5, 12) from the centre. After the
                // -45 degree rotation, the arm of hookLength and the arm of hookLength / 2 meet
                // there to form a tick.
                canvas.translate(-radius / 8.0f, radius / 3.0f);
                canvas.rotate(-45);

                Path path = new Path();
                path.reset();

                path.moveTo(0, 0);
                path.lineTo(hookLength, 0);

                path.moveTo(0, 0);
                path.lineTo(0, -hookLength / 2.0f);

                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }
    }

    /**
     * When unchecked, this drawer draws only the circle outline and no hook. When checked, it
     * fills the circle and draws the hook in XOR mode, so the hook strokes are cleared out of the
     * fill rather than painted over it.
     */
    public class XorDrawer extends BaseDrawer {
        public XorDrawer() {
            super();
        }

        @Override
        public void drawBackground(Canvas canvas) {
            if (checked) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            super.drawBackground(canvas);
        }

        @Override
        public void drawHook(Canvas canvas) {
            if (checked) {
                paint.setXfermode(xfermode);
                super.drawHook(canvas);
                // The mode is cleared after the hook so later drawing with the shared paint is not
                // affected.
                paint.setXfermode(null);
            }
        }
    }

    public class FillDrawer extends BaseDrawer {
        public FillDrawer() {
            super();
        }

        @Override
        public void drawBackground(Canvas canvas) {
            // FILL is set on every pass because the previous drawHook switched the shared paint to
            // STROKE.
            paint.setStyle(Paint.Style.FILL);
            super.drawBackground(canvas);
        }
    }

    public interface OnCheckChangeListener {
        void onCheckedChanged(boolean checked);
    }

    /**
     * These static accessors read or write fields of the given instance directly. setCheckedOf
     * changes the state without redrawing or notifying the listener.
     */
    public static PorterDuffXfermode getXfermode(HookCheckBox ref) {
        return ref.xfermode;
    }

    public static OnCheckChangeListener getOnCheckChangeListener(HookCheckBox ref) {
        return ref.onCheckChangeListener;
    }

    public static boolean isCheckedOf(HookCheckBox ref) {
        return ref.checked;
    }

    public static boolean setCheckedOf(HookCheckBox ref, boolean checked) {
        return ref.checked = checked;
    }

    public static int getCheckedColor(HookCheckBox ref) {
        return ref.checkedColor;
    }

    public static Paint getPaint(HookCheckBox ref) {
        return ref.paint;
    }

    public static int getUncheckedColor(HookCheckBox ref) {
        return ref.uncheckedColor;
    }

    public static float getRadius(HookCheckBox ref) {
        return ref.radius;
    }

    public static int getCheckedHookColor(HookCheckBox ref) {
        return ref.checkedHookColor;
    }

    public static int getUncheckedHookColor(HookCheckBox ref) {
        return ref.uncheckedHookColor;
    }

    public static float getHookLength(HookCheckBox ref) {
        return ref.hookLength;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.0, 1.5dp gives
     * 3.5, which truncates to 3; at density 3.0 it gives 5.0, which stays 5.
     */
    public static int dpToPx(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        float result = dpVal * density + 0.5f;
        return (int) result;
    }
}

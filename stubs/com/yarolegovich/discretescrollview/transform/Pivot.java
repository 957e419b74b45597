/*
 * Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview): the pivot point a
 * transformer scales an item around, on one axis, as a fraction of the item's size.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;

    private final int axis;
    private final float fraction;

    public Pivot(int axis, float fraction) {
        this.axis = axis;
        this.fraction = fraction;
    }

    public int getAxis() {
        return axis;
    }

    public void setOn(View view) {
        if (axis == AXIS_X) {
            view.setPivotX(view.getWidth() * fraction);
        } else {
            view.setPivotY(view.getHeight() * fraction);
        }
    }

    /**
     * Only CENTER here; the library's X also has LEFT and RIGHT.
     */
    public enum X {
        CENTER(0.5f);

        private final float fraction;

        X(float fraction) {
            this.fraction = fraction;
        }

        public Pivot create() {
            return new Pivot(AXIS_X, fraction);
        }
    }

    public enum Y {
        /**
         * The library's Y also has TOP.
         */
        CENTER(0.5f), BOTTOM(1f);

        private final float fraction;

        Y(float fraction) {
            this.fraction = fraction;
        }

        public Pivot create() {
            return new Pivot(AXIS_Y, fraction);
        }
    }
}

package app.carousel.transform;

import android.view.View;

import com.yarolegovich.discretescrollview.transform.Pivot;

/**
 * Scales visible children. 0 offset = max scale, 1 offset = min scale.
 */
public class ScaleTransformer implements PageTransformer {

    /**
     * Scale is minScale + scaleDelta * (1 - |offset|). With the defaults that is 1.0 at offset 0
     * and 0.8 at offset ±1.
     */
    public float minScale;
    public float scaleDelta;

    public Pivot pivotX;
    public Pivot pivotY;

    public ScaleTransformer() {
        pivotX = Pivot.X.CENTER.create();
        pivotY = Pivot.Y.CENTER.create();
        minScale = .8f;
        scaleDelta = .2f;
    }

    @Override
    public void transformPage(View view, float offset) {
        pivotX.setOn(view);
        pivotY.setOn(view);

        float absOffset = Math.abs(offset);
        // Only the magnitude counts, so both sides shrink alike. For example, -0.5 gives 0.8 +
        // 0.2*0.5 = 0.9. Offsets beyond 1 fall below minScale: 1.5 gives 0.7.
        float scale = minScale + scaleDelta * (1 - absOffset);

        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * maxScale stays on the builder, and scaleDelta is worked out only in build(), so setMinScale
     * and setMaxScale may be called in either order.
     */
    public static class Builder {
        public ScaleTransformer transformer;
        public float maxScale;

        public Builder() {
            transformer = new ScaleTransformer();
            maxScale = 1f;
        }

        /**
         * Sets minimum scaling. Defaults to {@code 0.8f}
         */
        public Builder setMinScale(float min) {
            transformer.minScale = min;
            return this;
        }

        /**
         * Sets maximum scaling. Defaults to {@code 1f}
         */
        public Builder setMaxScale(float max) {
            maxScale = max;
            return this;
        }

        /**
         * Sets which point will be used as a pivot for X axis.
         * Default is CENTER.
         *
         * @see #applyPivotX(Pivot)
         */
        public Builder setPivotX(Pivot.X pivot) {
            return applyPivotX(pivot.create());
        }

        /**
         * Sets pivot for X axis.
         * Default is {@link Pivot.X#CENTER}
         *
         * @throws IllegalArgumentException if {@code pivot} is not for the X axis
         */
        public Builder applyPivotX(Pivot pivot) {
            checkAxis(pivot, 0);
            transformer.pivotX = pivot;
            return this;
        }

        /**
         * Sets which point will be used as a pivot for Y axis.
         * Default is {@link Pivot.Y#CENTER}.
         *
         * @see #applyPivotY(Pivot)
         */
        public Builder setPivotY(Pivot.Y pivot) {
            return applyPivotY(pivot.create());
        }

        /**
         * Sets pivot for Y axis.
         * Default is {@link Pivot.Y#CENTER}
         *
         * @throws IllegalArgumentException if {@code pivot} is not for the Y axis
         */
        public Builder applyPivotY(Pivot pivot) {
            checkAxis(pivot, 1);
            transformer.pivotY = pivot;
            return this;
        }

        /**
         * Throws unless pivot.getAxis() equals axis. applyPivotX passes 0 and applyPivotY passes 1.
         */
        public final void checkAxis(Pivot pivot, int axis) {
            if (pivot.getAxis() != axis) {
                throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
            }
        }

        public ScaleTransformer build() {
            // For example, min 0.5 and max 1.2 give a delta of 0.7. If min is greater than max,
            // the delta is negative and off-centre pages grow instead.
            transformer.scaleDelta = maxScale - transformer.minScale;
            // Every call returns the same instance, so setters used after build() also change
            // transformers already handed out.
            return transformer;
        }
    }
}

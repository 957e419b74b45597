package app.carousel.transform;

import android.view.View;

/** Applies a transformation to a page view according to its offset. */
public interface PageTransformer {
    /**
     * Position is the page's offset from the centred slot: 0 is centred, and the magnitude grows
     * with distance.
     */
    void transformPage(View page, float position);
}

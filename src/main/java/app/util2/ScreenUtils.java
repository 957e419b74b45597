/*
 * Converts dp to pixels with the system display density and reads the screen height in pixels from
 * the given context's resources.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

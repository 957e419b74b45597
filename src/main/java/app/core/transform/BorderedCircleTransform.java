/*
 * Crops the centre square of a bitmap, paints it as a circle on a transparent ARGB_8888 bitmap and
 * strokes a ring of the given colour along its edge; the source bitmap is neither drawn on nor
 * recycled.
 */
package app.core.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 圆形头像加边框
 */
public class BorderedCircleTransform {
    public final float borderWidth;
    public final int borderColor;

    public BorderedCircleTransform(Context context, int borderDp, int borderColor) {
        // Converted from dp once; e.g. 2dp at density 3.0 gives a 6px stroke.
        this.borderWidth = borderDp * context.getResources().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 200x120 source, size is 120, x is 40 and y is 0, cutting equal margins from the
        // long side.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float r = size / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(r, r, r, paint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(borderColor);
        border.setStrokeWidth(borderWidth);
        // A stroke is centred on its path, so the radius is pulled in by half the stroke width to
        // keep the whole ring inside the bitmap.
        canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        return output;
    }
}

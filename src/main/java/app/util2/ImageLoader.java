/*
 * Loads a bitmap from a web url or a local path on a background pool, optionally transforms it
 * there, and posts it to the main thread to set on an ImageView. Every public load method ends in
 * loadInto or loadResource. loadInto stores the url in the view's tag, and the main-thread step
 * shows the bitmap only if the tag still holds that url, so only the latest request for a view
 * wins.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import app.core.transform.BorderedCircleTransform;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：网络地址或本地文件在后台线程解码，回到主线程显示
 */
public class ImageLoader {
    /**
     * At most three decodes run at once, and further requests wait in the queue.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface BitmapTransform {
        Bitmap transform(Bitmap source);
    }

    /**
     * load, loadImage and loadBannerImage behave the same for a url: no transform and no
     * placeholder.
     */
    public static void load(String url, ImageView view) {
        loadInto(url, view, null, 0);
    }

    public static void loadImage(String url, ImageView view) {
        loadInto(url, view, null, 0);
    }

    public static void loadImage(int resId, ImageView view) {
        loadResource(resId, view);
    }

    public static void loadBannerImage(String url, ImageView view) {
        loadInto(url, view, null, 0);
    }

    public static void loadResource(int resId, ImageView view) {
        // Clearing the tag makes any load still running for this view drop its result, so it
        // cannot replace the resource image.
        view.setTag(null);
        view.setImageResource(resId);
    }

    public static void loadRoundedImage(String url, ImageView view, final int radius) {
        loadInto(url, view, new BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap source) {
                return roundCorners(source, radius);
            }
        }, 0);
    }

    public static void loadWithTransform(String url, ImageView view, final BorderedCircleTransform transform, int placeholderRes) {
        loadInto(url, view, new BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap source) {
                return transform.transform(source);
            }
        }, placeholderRes);
    }

    public static void loadInto(final String url, final ImageView view, final BitmapTransform transform, int placeholderRes) {
        // 0 means no placeholder, so the view keeps whatever it showed before.
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        // The tag keeps a recycled view from showing an image loaded for its previous row.
        view.setTag(url);
        // An empty url still replaces the tag, which cancels an earlier load for this view, but it
        // starts no new one.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(url);
                // The transform runs on the worker thread, not the main thread.
                if (bitmap != null && transform != null) {
                    bitmap = transform.transform(bitmap);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(view.getTag())) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    public static Bitmap decode(String url) {
        try {
            // Web urls are read with 15-second connect and read timeouts. The stream and the
            // connection are closed even if decoding fails.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try {
                    InputStream in = connection.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            String path = url.startsWith("file://") ? url.substring(7) : url;
            return BitmapFactory.decodeFile(path);
        } catch (Throwable t) {
            Logger.warn("ImageLoader", "load failed: " + url + " " + t.getMessage());
            return null;
        }
    }

    /**
     * Paints the source through a clamped shader into a rounded rectangle on a new ARGB_8888
     * bitmap of the same size, leaving the corners transparent. radius is in pixels.
     */
    public static Bitmap roundCorners(Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}

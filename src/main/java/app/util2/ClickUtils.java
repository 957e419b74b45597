/*
 * Debounces clicks per id.
 */
package app.util2;

/**
 * 防止快速重复点击
 */
public class ClickUtils {
    public static final long MIN_CLICK_INTERVAL = 500L;
    public static int lastClickId = -1;
    public static long lastClickTime;

    /**
     * 同一个 id 在 500ms 内再次点击时返回 true
     */
    public static synchronized boolean isFastClick(int id) {
        long now = System.currentTimeMillis();
        // For one id clicked at 0 and 300 ms, the second click is fast, but a click at 600 ms is
        // not. A different id is never fast.
        boolean fast = id == lastClickId && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickId = id;
        lastClickTime = now;
        return fast;
    }
}

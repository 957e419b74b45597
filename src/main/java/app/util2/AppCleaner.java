/*
 * Tracks open activities so they can all be finished at once. Activities register and unregister
 * themselves, and clear finishes every one still listed while raising cleaning.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录打开的页面，退出登录时全部关闭
 */
public class AppCleaner {
    public static final Map<Activity, Class<?>> activities = new LinkedHashMap<>();
    public static volatile boolean cleaning;

    public static synchronized void registerActivity(Activity activity, Class<?> clazz) {
        activities.put(activity, clazz);
    }

    public static synchronized void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered activity. Toasts are suppressed while this runs.
     */
    public static void clear() {
        List<Activity> list;
        synchronized (AppCleaner.class) {
            // The list is copied and emptied under the lock, then finished outside it. Unregister
            // calls made during finishing therefore cannot change the list being iterated.
            list = new ArrayList<>(activities.keySet());
            activities.clear();
        }
        cleaning = true;
        try {
            for (Activity activity : list) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        } finally {
            // Reset in finally, so a failing finish cannot leave cleaning stuck on.
            cleaning = false;
        }
    }

    public static boolean isCleaning(Context context) {
        return cleaning;
    }
}

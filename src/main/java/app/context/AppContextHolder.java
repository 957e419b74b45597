/*
 * Holds one process-wide Context, set and read through a lazily created shared instance;
 * getContext returns null until setContext is called.
 */
package app.context;

import android.content.Context;

public class AppContextHolder {
    private static AppContextHolder instance;

    private Context context;

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                instance = new AppContextHolder();
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

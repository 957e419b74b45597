/*
 * Executor that hands each task to a Handler on the main Looper.
 */
package app.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    public final Handler mainHandler;

    public MainThreadExecutor() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable command) {
        // Always queued, even when called on the main thread, so the task runs later rather than
        // inline.
        mainHandler.post(command);
    }
}

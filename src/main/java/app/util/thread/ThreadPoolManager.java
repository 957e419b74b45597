/*
 * Lazily created singleton holding the app's three executors: an IO pool, a larger burst pool and
 * a main-thread executor. Both pools use background-priority threads and this class as their
 * rejection handler.
 */
package app.util.thread;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager implements RejectedExecutionHandler {

    public final static String TAG = ThreadPoolManager.class.getName();

    public volatile static ThreadPoolManager sInstance = null;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public final ThreadPoolExecutor ioExecutor;

    public final ThreadPoolExecutor burstExecutor;

    public final Executor mainExecutor;

    public ThreadPoolManager() {
        PriorityThreadFactory factory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // With an unbounded queue a pool stays at its core size and extra tasks wait; with 8 CPUs
        // that is 32 core threads (128 max) here and 128 (512 max) for the burst pool. Keep-alive
        // is 300 s here and 60 s there.
        ioExecutor = new ThreadPoolExecutor(CPU_COUNT * 4, CPU_COUNT * 16,
                240 + 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory, this);
        burstExecutor = new ThreadPoolExecutor(CPU_COUNT * 16, CPU_COUNT * 64,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory, this);
        mainExecutor = new MainThreadExecutor();
    }

    /**
     * Double-checked locking on the volatile field builds one shared instance.
     */
    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    public ThreadPoolExecutor getIoExecutor() {
        return ioExecutor;
    }

    public ThreadPoolExecutor getBurstExecutor() {
        return burstExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // A rejected task is only logged and never runs.
        Log.e(TAG, "rejectedExecution: ");
    }
}

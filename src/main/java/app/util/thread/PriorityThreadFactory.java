/*
 * Creates threads that set their own Android priority before running their task.
 */
package app.util.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    public final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {

        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Must run inside the new thread, since this form of setThreadPriority changes
                    // the calling thread; a failure is ignored and the task still runs.
                    Process.setThreadPriority(priority);
                } catch (Throwable ignored) {
                }
                runnable.run();
            }
        };
        return new Thread(wrapperRunnable);
    }
};

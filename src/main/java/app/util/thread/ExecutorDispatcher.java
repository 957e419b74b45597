/*
 * Runs tasks on one of ThreadPoolManager's executors, picked from an EventBus ThreadMode.
 */
package app.util.thread;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.ThreadMode;

public class ExecutorDispatcher {

    public static void execute(ThreadMode threadMode, Runnable runnable) {
        getExecutor(threadMode).execute(runnable);
    }

    public static Executor getExecutor(ThreadMode threadMode) {
        switch (threadMode) {
            case MAIN:
                return ThreadPoolManager.getInstance().getMainExecutor();
            case ASYNC:
                return ThreadPoolManager.getInstance().getBurstExecutor();
            // Every other mode, including POSTING, BACKGROUND and MAIN_ORDERED, goes to the IO
            // pool; a null mode throws in the switch.
            default:
                return ThreadPoolManager.getInstance().getIoExecutor();
        }
    }

}

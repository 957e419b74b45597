/*
 * Reports main-thread stalls found by the block monitor to the app's logger as a warning, giving
 * the stall length in milliseconds and the monitor's message.
 */
package lib.core.app;

import android.content.Context;

import app.util2.Logger;

import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * BlockCanary 配置：主线程卡顿写入日志
 */
public class BlockMonitorCallback extends BlockCanaryContext {

    @Override
    public void onBlock(Context context, long elapsedMs, String message) {
        Logger.warn("BlockMonitor", "main thread blocked " + elapsedMs + " ms: " + message);
    }
}

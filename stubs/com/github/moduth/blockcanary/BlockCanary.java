/*
 * Stand-in for BlockCanary (com.github.markzhai:blockcanary-android): times each message of the
 * main looper through its message logging and reports the slow ones to the BlockCanaryContext.
 */
package com.github.moduth.blockcanary;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

public class BlockCanary {
    private final Context context;
    private final BlockCanaryContext blockContext;

    private BlockCanary(Context context, BlockCanaryContext blockContext) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.blockContext = blockContext;
    }

    public static BlockCanary install(Context context, BlockCanaryContext blockCanaryContext) {
        return new BlockCanary(context, blockCanaryContext);
    }

    public void start() {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private long startMs = -1;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>>")) {
                    startMs = SystemClock.uptimeMillis();
                } else if (x.startsWith("<<<<<") && startMs >= 0) {
                    long elapsed = SystemClock.uptimeMillis() - startMs;
                    startMs = -1;
                    if (elapsed > blockContext.provideBlockThreshold()) {
                        // Only the elapsed time and the closing log line are passed on, while the
                        // library's onBlock gets a BlockInfo with sampled main-thread stacks and
                        // CPU data.
                        blockContext.onBlock(context, elapsed, x);
                    }
                }
            }
        });
    }
}

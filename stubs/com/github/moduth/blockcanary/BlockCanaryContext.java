/*
 * Stand-in for BlockCanary (com.github.markzhai:blockcanary-android): the app's settings for the
 * watchdog, which subclasses override.
 */
package com.github.moduth.blockcanary;

import android.content.Context;
import android.util.Log;

public class BlockCanaryContext {
    /** A main-looper message running longer than this many milliseconds is a block. */
    public int provideBlockThreshold() {
        return 1000;
    }

    public void onBlock(Context context, long elapsedMs, String message) {
        Log.w("BlockCanary", "main thread blocked " + elapsedMs + " ms by " + message);
    }
}

/*
 * Stores the Application in the process-wide context holder so that later code can reach a
 * Context.
 */
package lib.core.app.common.config;

import android.app.Application;

import app.context.AppContextHolder;

/**
 * 应用最先执行的初始化：保存进程级 Context
 */
public class AppInitializer {

    public static void init(Application application) {
        AppContextHolder.getInstance().setContext(application);
    }
}

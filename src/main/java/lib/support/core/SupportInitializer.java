/*
 * An empty start-up hook: calling it with any Application, even null, has no effect.
 */
package lib.support.core;

import android.app.Application;

/**
 * 支持库初始化。The support libraries this build uses (androidx) need no set-up call, so this
 * hook has nothing to do.
 */
public class SupportInitializer {

    public static void init(Application application) {
    }
}

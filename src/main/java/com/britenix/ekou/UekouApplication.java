/*
 * Bootstraps the process: multidex is installed first, then onCreate brings up the shared app, SDK
 * and support singletons, the BlockCanary main-thread monitor and Bugly crash reporting, and
 * registers a connectivity broadcast receiver. The receiver is kept in a field so onTerminate can
 * unregister the same instance. readProcessName feeds the crash setup so reports are uploaded from
 * the main process, and isLoggedIn gives a static login check based on the stored access token.
 */
package com.britenix.ekou;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import app.core.AppContext;
import lib.core.app.BlockMonitorCallback;
import app.core.ConstantFlags;
import lib.core.app.common.config.AppInitializer;
import app.util2.AppUtils;
import app.util2.PrefUtils;
import lib.sdk.core.SdkManager;
import lib.support.core.SupportInitializer;

import com.github.moduth.blockcanary.BlockCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.britenix.ekou.service.NetWorkStateReceiver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class UekouApplication extends Application {
    public NetWorkStateReceiver networkStateReceiver;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the initializers that follow.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        SdkManager.getInstance().init(this);
        AppContext.getInstance().init(this);

        BlockCanary.install(this, new BlockMonitorCallback()).start();

        initCrashReport();

        SupportInitializer.init(this);
        // AppContext, initialised a few lines above, is registered as the activity lifecycle
        // listener, so it is notified for activities created from this point on.
        registerActivityLifecycleCallbacks(AppContext.getInstance());
        registerNetworkReceiver();
    }

    @Override
    public void onTerminate() {
        unregisterNetworkReceiver();
        super.onTerminate();
    }

    public final void initCrashReport() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = readProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads are enabled in the process whose name equals the package name, or when the name
        // can't be read; e.g. package "com.a" with process "com.a:push" gives false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID",
         ConstantFlags.DEFAULT_FALSE_FLAG, strategy);
    }
    public static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // /proc/<pid>/cmdline pads the name with NUL characters, and String.trim strips
                // them because it removes every leading and trailing character up to U+0020.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
    public final void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateReceiver = new NetWorkStateReceiver(this);
        registerReceiver(networkStateReceiver, intentFilter);
    }

    public final void unregisterNetworkReceiver() {
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
    }

    public static boolean isLoggedIn() {
        return !AppUtils.isEmpty(PrefUtils.getString("access.token"));
    }
}

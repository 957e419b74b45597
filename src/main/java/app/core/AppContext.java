/*
 * Keeps process-wide app state in one eager singleton: init stores the context, registers with
 * EventBus, sets up the OSS manager, the IM SDK and the device session, then listens for Bluetooth
 * state changes. The IM login is a retry loop on the main-thread handler: checkLoginFlow tries
 * again one second later while no profile or main login exists, logs in with a stored user sig
 * when there is one, and otherwise fetches a sig, saves it and logs in. A failed IM login clears
 * the sig and schedules another try. A daemon Timer polls the OSS token every 20 seconds and
 * requests a new one near expiry. init must run first, since the other methods use appContext and
 * deviceManager.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.api.ApiClient;
import app.ble2.GameSession;
import app.callback.SubscriberCallback;
import app.game.GameInviteManager;
import app.invite.event.IMLoginSucceededEvent;
import app.state.ReFetchUserProfileEvent;
import app.util2.Logger;
import app.util2.PrefUtils;

import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.response.AliyunOssToken;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.im.UserInfo;
import com.britenix.ekou.im.helper.UekouGameChatController;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 应用上下文与生命周期
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {

    /**
     * Built eagerly at class load; the lint suppression covers holding a Context in a static
     * field, which init fills with whatever context it is given.
     */
    @SuppressLint("StaticFieldLeak")
    public static final AppContext INSTANCE = new AppContext();

    //腾讯IM SDK AppID
    private static final int IM_SDK_APP_ID = 0;

    /**
     * Bound to the main looper, so tokenCheckTask, and with it each retried checkLoginFlow, runs
     * on the main thread whichever thread called scheduleLogin.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context appContext;
    /**
     * refreshTimer and refreshTask are null whenever no refresh is running; stopTokenRefresh
     * resets both to null.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    /**
     * Assigned and initialized in init before the Bluetooth receiver is registered, so the
     * receiver has a session to call once it can fire.
     */
    public GameSession deviceManager;
    /**
     * Set by releaseIm and consumed by loginTim, which reinitializes the IM SDK once and clears
     * the flag.
     */
    public boolean imReleased;

    /**
     * Reacts only to adapter state changes: STATE_TURNING_OFF goes to deviceManager.onBluetoothOff
     * and STATE_ON to onBluetoothOn. Every other state, including a missing extra that reads as 0,
     * is ignored. Any throwable is printed and swallowed so it cannot escape onReceive.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);

                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_OFF: {
                            deviceManager.onBluetoothOff();
                            break;
                        }

                        case BluetoothAdapter.STATE_ON: {
                            deviceManager.onBluetoothOn();
                            break;
                        }

                        default:
                            break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Only logs the outcome; neither branch writes anything to UserSession.
     */
    public final SubscriberCallback<AliyunOssToken> ossTokenCallback = new SubscriberCallback<AliyunOssToken>() {
        @Override
        public void onFailure(HttpFailedReason failedReason, Throwable e) {
            Logger.debug("UekouContext", "刷新Aliyun Oss Token失败");
        }

        @Override
        public void onSuccess(AliyunOssToken aliyunOssToken) {
            Logger.debug("UekouContext", "成功刷新Aliyun Oss Token");
        }
    };

    /**
     * One reused Runnable, so cancelLogin can remove every pending retry with a single
     * removeCallbacks.
     */
    public final Runnable tokenCheckTask = new Runnable() {
        @Override
        public void run() {
            checkLoginFlow();
        }
    };

    public final SubscriberCallback<UserProfileBean> profileCallback = new SubscriberCallback<UserProfileBean>() {
        @Override
        public void onFailure(HttpFailedReason failedReason, Throwable e) {
        }

        @Override
        public void onSuccess(UserProfileBean user) {
        }
    };

    /**
     * onError removes the stored sig so the next checkLoginFlow requests a fresh one instead of
     * retrying with the rejected sig, then schedules that retry one second later.
     */
    public final IUIKitCallBack imLoginCallback = new IUIKitCallBack() {
        @Override
        public void onError(String module, int errCode, String desc) {
            Logger.info("UekouContext", "tuikit login failed, errCode = " + errCode
                    + ", errInfo = " + desc + " retry later");
            UserSession.clearTencentSig();
            scheduleLogin();
        }

        @Override
        public void onSuccess(Object data) {
            UserProfileBean userProfile = UserSession.getProfile();
            UserInfo.getInstance().setLoggedIn(true);

            // Invite handling is registered only after a successful IM login and given the current
            // profile; logoutIm unregisters it.
            GameInviteManager.getInstance().register();
            GameInviteManager.getInstance().updateSelfProfile(userProfile);
            // Posted sticky, so subscribers that register after the login still receive the event.
            EventBus.getDefault().postSticky(new IMLoginSucceededEvent());

            Logger.info("UekouContext", "TIMSDK登录成功……");
        }
    };

    /**
     * A failed fetch retries the whole flow in one second; a success persists the sig before
     * logging in, so later checkLoginFlow calls can skip the request.
     */
    public final SubscriberCallback<String> imTokenCallback = new SubscriberCallback<String>() {
        @Override
        public void onFailure(HttpFailedReason failedReason, Throwable e) {
            Logger.info("UekouContext", "获取TIMSDK token失败");
            scheduleLogin();
        }

        @Override
        public void onSuccess(String tencentSig) {
            Logger.info("UekouContext", "获取TIMSDK token成功");

            //保存TIMSDK token
            UserSession.saveTencentSig(tencentSig);
            loginTim(tencentSig);
        }
    };

    /**
     * Keeps nothing itself: the updates keep the providers' last known fix fresh for the game
     * screens' getLastKnownLocation.
     */
    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Weak so a tracked activity can still be garbage collected; starts empty, so
     * getCurrentActivity returns null before the first BaseActivity resumes.
     */
    public WeakReference<BaseActivity> currentActivity = new WeakReference<>(null);

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Returns null when nothing is tracked, when the activity was collected, and when the tracked
     * activity is finishing.
     */
    public BaseActivity getCurrentActivity() {
        BaseActivity current = currentActivity.get();
        if (current != null && current.isFinishing()) {
            return null;
        }

        return current;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so destroying a background
        // activity keeps the foreground reference.
        if (activity == currentActivity.get()) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /**
     * Order matters: appContext is set first because registerBluetoothReceiver reads it through
     * getContext, and deviceManager is ready before the receiver can forward events to it.
     * Registering with EventBus is what makes onReFetchUserProfileEvent receive events.
     */
    public void init(Context context) {
        appContext = context;

        //事件总线初始化
        EventBus.getDefault().register(this);

        //阿里云oss通信管理器初始化
        AliyunOssManager aliyunOssManager = AliyunOssManager.getInstance();
        aliyunOssManager.init(context);

        //初始化IM sdk
        initImSdk(context);

        //蓝牙管理器
        deviceManager = GameSession.getInstance();
        deviceManager.init(context);
        registerBluetoothReceiver();
    }

    /**
     * Fills the TUIKit config with default SDK and face configs plus a log level, initializes the
     * SDK with it, then adds the chat and conversation listeners. loginTim later reinitializes
     * from TUIKit.getConfigs() rather than repeating this setup.
     */
    public final void initImSdk(Context context) {
        TUIKitConfigs builder = TUIKit.getConfigs();
        builder.setSdkConfig(new V2TIMSDKConfig());
        builder.setCustomFaceConfig(new CustomFaceConfig());

        GeneralConfig loggerConfig = new GeneralConfig();
        loggerConfig.setLogLevel(6);
        builder.setGeneralConfig(loggerConfig);

        //初始化IM SDK
        TUIKit.init(context, IM_SDK_APP_ID, builder);

        //设置腾讯聊天室约游消息处理器
        TUIKitListenerManager.getInstance().addChatListener(new UekouGameChatController());
        //设置摘要提供者
        TUIKitListenerManager.getInstance().addConversationListener(new UekouGameChatController.SummaryProvider());
    }

    public void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        try {
            // Registration errors are printed and swallowed, so init completes but Bluetooth
            // changes then go unobserved.
            this.getContext().registerReceiver(bluetoothReceiver, filter);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each call posts another delayed run; several calls before one fires queue several
     * checkLoginFlow runs, which cancelLogin removes together.
     */
    public synchronized void scheduleLogin() {
        Logger.info("UekouContext", "1秒后，TIMSDK 登录流程开始……");
        handler.postDelayed(tokenCheckTask, 1000L);
    }

    /**
     * stopTokenRefresh runs first so a restart never leaves two timers polling at once.
     */
    public void startTokenRefresh() {
        stopTokenRefresh();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                //token没取到，去掉定时任务
                if (TextUtils.isEmpty(PrefUtils.getString("access.token"))) {
                    stopTokenRefresh();
                    return;
                }

                // Passing true moves the deadline ten minutes earlier, so for a 40-minute token
                // written by saveOssToken the request fires about 30 minutes after saving, on the
                // next 20-second tick.
                if (!UserSession.checkOssTokenNeedsRefresh(true)) {
                    //token尚未过期
                    return;
                }

                //刷新阿里云的 Oss token
                ProgressSubscriberWrapper<AliyunOssToken> wrapper = new ProgressSubscriberWrapper<>(appContext, false,
                        ossTokenCallback, ProcessLifecycleOwner.get().getLifecycle());
                // The subscriber is bound to the process lifecycle, so the request needs no
                // activity while the timer thread issues it.
                ApiClient.getInstance().getOssToken().subscribe(wrapper);
            }
        };

        // Daemon timer, so its thread never keeps the process alive; delay 0 runs the first check
        // at once, then every 20 000 ms.
        refreshTimer = new Timer(true);
        refreshTimer.schedule(refreshTask, 0L, 20000L);
    }

    public void stopTokenRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        if (refreshTimer != null) {
            // purge drops cancelled tasks from the queue before cancel ends the timer thread; this
            // also works when refreshTask calls stopTokenRefresh from its own run.
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public synchronized void cancelLogin() {
        // Removes every pending post of tokenCheckTask, but not a run already in progress.
        handler.removeCallbacks(tokenCheckTask);
    }

    /**
     * Started by MainActivity: the OSS token refresh and the IM login flow, also after a restart.
     */
    public void startBackgroundTasks() {
        // Starts the poll, then runs the first login check directly on the caller's thread rather
        // than through the handler.
        startTokenRefresh();
        checkLoginFlow();
    }

    /**
     * Stops the token poll and pending login retries; location updates and the Bluetooth receiver
     * keep running.
     */
    public void stopTimers() {
        stopTokenRefresh();
        cancelLogin();
    }

    /**
     * Started by MainActivity after the permission result, as the game screens request location.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Requests updates from each currently enabled provider, at most every 60 000 ms and 1 m
        // apart; with none enabled nothing is requested. A SecurityException also skips any
        // providers after the one that threw.
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 60000, 1F, locationListener);
            }
        } catch (SecurityException e) {
            // Setup goes on without location when it was denied.
        }
    }

    /**
     * Stops the location updates MainActivity started here.
     */
    public void stopLocationUpdates() {
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates detaches the listener from every provider it was registered with.
        manager.removeUpdates(locationListener);
    }

    public void clearCallbacks() {
        // A null token removes every callback and message on this handler, pending tokenCheckTask
        // retries included.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only BaseActivity subclasses are tracked; resuming any other activity leaves the
        // previous reference in place.
        if (activity instanceof BaseActivity) {
            currentActivity = new WeakReference<>((BaseActivity) activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * ASYNC mode runs this on an EventBus background thread. It returns early when no profile
     * yields a user id; the fetched profile goes to profileCallback.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReFetchUserProfileEvent(ReFetchUserProfileEvent event) {
        if (UserSession.getUserId() == null) {
            return;
        }

        ProgressSubscriberWrapper<UserProfileBean> wrapper = new ProgressSubscriberWrapper<>(appContext, false,
                profileCallback, ProcessLifecycleOwner.get().getLifecycle());
        ApiClient.getInstance().getMyProfile().subscribe(wrapper);
    }

    /**
     * Unregisters invite handling before logging out and ignores the logout result; it does not
     * set imReleased, so the SDK stays initialized.
     */
    public void logoutIm() {
        //反注册IM约游监听
        GameInviteManager.getInstance().unregister();

        //开始登出
        TUIKit.logout(new IUIKitCallBack() {
            @Override
            public void onError(String module, int errCode, String errMsg) {

            }

            @Override
            public void onSuccess(Object o) {

            }
        });
    }

    /**
     * hasTencentSig may load the sig from prefs into UserSession's cache, so the getTencentSig
     * call in that branch returns the same value it just checked.
     */
    public void checkLoginFlow() {
        UserProfileBean userProfile = UserSession.getProfile();

        Logger.info("UekouContext", "TIMSDK 登录流程开始……");
        if (userProfile == null || !UserSession.isLoggedIn()) {
            //主账号未登录，1秒后重试
            Logger.info("UekouContext", "主账号未登录……");
            scheduleLogin();
            return;
        }

        //判断TIMSDK token是否可用
        if (UserSession.hasTencentSig()) {
            //有 token，发起登录
            Logger.info("UekouContext", "TIMSDK token可用");
            loginTim(UserSession.getTencentSig());
            return;
        }

        //没有 token，发起请求
        Logger.info("UekouContext", "TIMSDK TOKEN不存在或已过期……");
        ProgressSubscriberWrapper<String> wrapper = new ProgressSubscriberWrapper<>(appContext, false,
                imTokenCallback, ProcessLifecycleOwner.get().getLifecycle());
        ApiClient.getInstance().getImUserSig().subscribe(wrapper);
    }

    /**
     * The flag is set after unInit so the next loginTim initializes the SDK again before logging
     * in.
     */
    public void releaseIm() {
        TUIKit.unInit();
        imReleased = true;
    }

    /**
     * Without a profile it falls back to the one-second retry. The profile's loveId serves as both
     * the IM login id and the UserInfo id, and nickname and avatar are copied before the login
     * starts.
     */
    public final void loginTim(String tencentSig) {
        UserProfileBean userProfile = UserSession.getProfile();
        if (userProfile == null) {
            scheduleLogin();
            return;
        }

        UserInfo.getInstance().setLoveId(userProfile.getLoveId());
        UserInfo.getInstance().setNickname(userProfile.getNickname());
        UserInfo.getInstance().setAvatar(userProfile.getAvatar());

        // A logout released the IM SDK, so it is set up again before the next login.
        if (imReleased) {
            imReleased = false;
            TUIKit.init(appContext, IM_SDK_APP_ID, TUIKit.getConfigs());
        }

        Logger.info("UekouContext", "TIMSDK开始登录……");
        TUIKit.login(userProfile.getLoveId(), tencentSig, imLoginCallback);
    }
}

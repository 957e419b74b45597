/*
 * Keeps a Bluetooth device session open in the background and polls the device for its battery
 * level. onCreate opens the GameSession with connectionListener and arms a 15-second check that
 * posts BleDeviceConnectTimeoutEvent if the link is still down. After a connect, handler message 3
 * reaches onDeviceReady, which starts a Timer that reads device info every 20 seconds. Each good
 * reading is stored in UserSession, sent as message 4 to update the battery dialog on the main
 * thread, and posted sticky on EventBus. The first reading after a connect also starts a chain of
 * server calls: fetch a random value, verify the device's answer to it, then register the device.
 */
package com.britenix.ekou.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleService;

import app.ble2.BleStatusListener;
import app.ble2.GameSession;
import app.util.HexUtil;
import app.core.AppContext;
import app.core.DeviceFacade;
import app.core.UserSession;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.util2.Logger;
import app.util2.VibrateUtils;
import app.state.BleDeviceConnectTimeoutEvent;
import app.main.core.ui.DialogUtils;

import com.sevenblock.hardware_lib.result.BleStartConnectResult;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.britenix.ekou.common.response.SafeRandomResponseBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 后台刷新电量服务
 */
public class UpdateDeviceBatteryService extends LifecycleService {

    public static final String TAG = UpdateDeviceBatteryService.class.getSimpleName();
    /**
     * Set by onConnected and cleared by the first good reading, so the server chain runs once per
     * connection and only that reading carries true.
     */
    public boolean firstTime;
    /**
     * True only between onConnected and onDisconnected, so the disconnect dialog shows once, and
     * never for a disconnect that had no connect before it.
     */
    public boolean connected;
    public TimerTask timerTask;
    public Timer timer;
    public GameSession bleManager;

    /**
     * Handed to GameSession in onCreate; both callbacks drop the pending status check and timeout
     * before acting.
     */
    public final BleStatusListener connectionListener = new BleStatusListener() {
        @Override
        public void onConnected() {
            UserSession.setVerified(true);
            firstTime = true;
            connected = true;
            handler.removeCallbacks(statusCheckTask);
            handler.removeCallbacks(connectTimeoutTask);
            // Message 3 is handled on the main looper by onDeviceReady, which waits another 500 ms
            // before polling starts.
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onDisconnected() {
            UserSession.setVerified(true);
            handler.removeCallbacks(statusCheckTask);
            handler.removeCallbacks(connectTimeoutTask);
            // Posted on every disconnect, while the dialog below depends on connected.
            EventBus.getDefault().post(new DisConnectDeviceResult());
            if (connected) {
                DialogUtils.showDisconnected();
                connected = false;
            }
            UserSession.clearDeviceInfo();
            // Stops polling; a later connect builds a new Timer through onDeviceReady.
            cancelTimers();
        }
    };

    public final Runnable statusCheckTask = new Runnable() {
        @Override
        public void run() {
            //检测15秒后的蓝牙状态
            if (!bleManager.isConnected()) {
                // Runs 15 s after onCreate unless a connect or disconnect removed it first.
                EventBus.getDefault().post(new BleDeviceConnectTimeoutEvent());
            }
        }
    };


    /**
     * Armed for 5 s by onBleStartConnect and removed by either listener callback or by onDestroy.
     */
    public final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            //连接超时
        }
    };
    /**
     * Bound to the main looper, so work sent from the Timer thread (message 4) runs on the main
     * thread; what=4 carries a DeviceInfoResult in obj.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    onDeviceReady();
                    break;
                case 4:
                    // obj is set by startBatteryPolling through obtainMessage(4, result).
                    DeviceInfoResult deviceInfoResult = (DeviceInfoResult) msg.obj;
                    int electricityQuantity = deviceInfoResult.getElectricityQuantity();
                    DialogUtils.updateBattery(electricityQuantity);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // Returns no binder, so clients cannot bind to an interface here.
        return null;
    }


    /**
     * Removing before posting keeps a single pending timeout, so each BleStartConnectResult
     * restarts the 5 s count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleStartConnect(BleStartConnectResult connectResult) {
        handler.removeCallbacks(connectTimeoutTask);
        handler.postDelayed(connectTimeoutTask, 5000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "onCreate");
        bleManager = GameSession.getInstance();
        // The listener is set before open() so the session has it before any connection activity.
        bleManager.setStatusListener(connectionListener);
        bleManager.open();
        EventBus.getDefault().register(this);
        // Starts the 15 s status check.
        scheduleStatusCheck();
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        handler.removeCallbacks(statusCheckTask);
        handler.removeCallbacks(connectTimeoutTask);
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Wrappers already built keep the callback references they were given; only requests built
        // after this see null.
        safeRandomCallback = null;
        authCallback = null;
        silentCallback = null;
        if (bleManager != null) {
            bleManager.stopScan();
            // Auto-reconnect is turned off before closeBle so the session is not asked to
            // reconnect during shutdown.
            bleManager.setAutoReconnect(false);
            bleManager.closeBle();
        }
        UserSession.clearDeviceInfo();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(TAG, "onUnbind");
        return super.onUnbind(intent);
    }


    public final void scheduleStatusCheck() {
        handler.postDelayed(statusCheckTask, 15000);
    }

    /**
     * Runs 500 ms after message 3: vibrates, asks the device for its status code, sets verified to
     * false, then starts polling.
     */
    public final void onDeviceReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VibrateUtils.vibrate(AppContext.getInstance().getContext(), new long[]{100, 1000}, false);
                DeviceFacade.getInstance().getStatusCode();
                UserSession.setVerified(false);
                startBatteryPolling();
            }
        }, 500);
    }

    /**
     * Each call makes a new Timer, because a cancelled Timer cannot be scheduled again.
     */
    public final void startBatteryPolling() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; a tick is skipped, without stopping the timer, while
                // UserSession.isOnline() is true or the link is down.
                if (!UserSession.isOnline() && bleManager.isConnected()) {
                    DeviceInfoResult deviceInfoResult = DeviceFacade.getInstance().getDeviceInfo();
                    if (deviceInfoResult.isSuccess()) {
                        // Set before firstTime is cleared, so only the first reading after a
                        // connect is marked.
                        deviceInfoResult.setFirstTime(firstTime);
                        if (firstTime) {
                            // The request is asynchronous; its callback reads the device info
                            // stored a few lines below and stops if none is there.
                            requestSafeRandom();
                            firstTime = false;
                        }
                        UserSession.setDeviceInfo(deviceInfoResult);
                        handler.sendMessage(handler.obtainMessage(4, deviceInfoResult));
                        // Sticky, so subscribers that register later still receive the latest
                        // reading.
                        EventBus.getDefault().postSticky(deviceInfoResult);
                    } else {
                        Logger.log(TAG, "获取设备信息失败！！！！");
                    }
                }
            }
        };
        // First read after 500 ms, then every 20000 ms: at 0.5 s, 20.5 s, 40.5 s and so on.
        timer.schedule(timerTask, 500, 20000);
    }

    public final void requestSafeRandom() {
        ProgressSubscriberWrapper<SafeRandomResponseBean> subscriber = new ProgressSubscriberWrapper<>(getApplicationContext(), false, safeRandomCallback, getLifecycle());
        ApiClient.getInstance().getSafeRandom().subscribe(subscriber);
    }

    // ---------- 后台接口回调 ----------
    public SubscriberCallback<SafeRandomResponseBean> safeRandomCallback = new SubscriberCallback<SafeRandomResponseBean>() {
        @Override
        public void onSuccess(SafeRandomResponseBean safeRandomResponseBean) {
            // The server's random passes through DeviceFacade.readData and is hex-encoded;
            // verifyCode then gets the serial, this answer, the random and its key, and success
            // goes on to authCallback.
            String hexString = HexUtil.toHex(DeviceFacade.getInstance().readData(safeRandomResponseBean.getRandom()));
            DeviceInfoResult deviceInfo = UserSession.getDeviceInfo();
            // Without stored device info there is no serial, so the chain stops here.
            if (deviceInfo == null) {
                return;
            }
            String sn = deviceInfo.getSn();
            Logger.log(TAG, "sn = " + sn + "  GetTick = " + hexString);
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(getApplicationContext(), false, authCallback, getLifecycle());
            ApiClient.getInstance().verifyCode(sn, hexString, safeRandomResponseBean.getRandom(), safeRandomResponseBean.getRandomKey()).subscribe(wrapper);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {

        }

    };

    public SubscriberCallback<Object> authCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            Logger.log(TAG, "设备认证成功");
            // Called before the checks below, so it is set even when registration is skipped.
            UserSession.ignoreFlag(true);
            DeviceInfoResult deviceInfo = UserSession.getDeviceInfo();
            if (deviceInfo == null) {
                return;
            }
            String sn = deviceInfo.getSn();
            if (TextUtils.isEmpty(sn)) {
                return;
            }
            // Device type is the serial's first three characters, e.g. "ABC123" gives "ABC"; a
            // non-empty serial shorter than three characters throws here.
            String deviceType = sn.substring(0, 3);
            // Versions get a "V" prefix: hardware version 2 becomes "V2".
            String hardware = "V" + deviceInfo.getHardwareVersion();
            String software = "V" + deviceInfo.getSoftwareVersion();
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(getApplicationContext(), false, silentCallback, getLifecycle());
            ApiClient.getInstance().registerDevice(deviceType, sn, hardware, software).subscribe(wrapper);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {

        }
    };

    /**
     * Receives the registration result; both outcomes are left without action.
     */
    public SubscriberCallback<Object> silentCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            if (reason == HttpFailedReason.RESPONSE_CODE) {

            } else {

            }
        }
    };


    /**
     * Timer.cancel ends its thread and stops all its tasks; the TimerTask is cancelled as well.
     */
    public final void cancelTimers() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }
}

/*
 * Lazily created singleton that routes device work: status, info, transceive and command calls go
 * to one HardwareDevice held as DeviceApi, raw writes go to GameSession, and runOn picks an
 * executor from ThreadPoolManager by EventBus thread mode.
 */
package app.core;

import app.ble2.GameSession;
import app.command.CommandBuilder;
import app.device.DeviceApi;
import app.device.HardwareDevice;
import app.util.thread.ThreadPoolManager;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 硬件设备收敛入口
 */
public class DeviceFacade {

    /**
     * volatile lets the double-checked locking publish a fully built instance to other threads.
     */
    public static volatile DeviceFacade instance;

    public final DeviceApi hardware = new HardwareDevice();

    public static DeviceFacade getInstance() {
        if (instance == null) {
            synchronized (DeviceFacade.class) {
                if (instance == null) {
                    instance = new DeviceFacade();
                }
            }
        }
        return instance;
    }

    public int getStatusCode() {
        return hardware.getStatusCode();
    }

    public void runOn(ThreadMode mode, Runnable runnable) {
        executorFor(mode).execute(runnable);
    }

    public DeviceInfoResult getDeviceInfo() {
        return hardware.getDeviceInfo();
    }

    public Executor executorFor(ThreadMode mode) {
        // MAIN maps to the main executor and ASYNC to the burst pool; every other mode, such as
        // POSTING or BACKGROUND, lands on the IO pool.
        switch (mode) {
            case MAIN:
                return ThreadPoolManager.getInstance().getMainExecutor();
            case ASYNC:
                return ThreadPoolManager.getInstance().getBurstExecutor();
            default:
                return ThreadPoolManager.getInstance().getIoExecutor();
        }
    }

    /**
     * Writes raw bytes straight to the BLE link; true when the link took them.
     */
    public boolean sendData(byte[] data) {
        // A writeData status of 0 counts as success; any other code gives false.
        return GameSession.getInstance().writeData(data) == 0;
    }

    public byte[] readData(String payload) {
        return hardware.transceive(payload);
    }

    /**
     * synchronized lets only one command run at a time on this facade; the other pass-through
     * calls take no lock.
     */
    public synchronized int dispatchCommand(CommandBuilder builder) {
        return hardware.execute(builder);
    }
}

/*
 * Builds motion command bytes for the connected device and sends them over BLE. Every
 * MotionCommands method first calls refreshDelegate, which rebuilds the shared static delegate
 * when the device's model byte changes, and then forwards to that delegate. The send* methods pass
 * the resulting bytes to dispatchMotion, which queues a background task that checks connection,
 * verification and battery before handing the bytes to DeviceFacade. The singleton lives in a
 * holder class that is initialised when it is first touched.
 */
package app.bridge;

import app.ble2.GameSession;
import app.core.DeviceFacade;
import app.core.UserSession;
import app.util.thread.ExecutorDispatcher;
import app.util2.Logger;

import ble.motion.MotionCommands;
import ble.motion.MotionCommandsFactory;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 向 BLE 发送指令，先读取需要的内容，再根据需要生成
 */
public class NativeBleController implements MotionCommands {
    /**
     * Static, so all instances share one generator; it stays null until a command method first
     * runs refreshDelegate.
     */
    public static MotionCommands delegate;

    public static NativeBleController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final class InstanceHolder {
        public static final NativeBleController INSTANCE = new NativeBleController();
    }

    // 设备型号变化时重新创建对应的指令生成器
    public final synchronized void refreshDelegate() {
        DeviceInfoResult deviceInfoResult = UserSession.getDeviceInfo();
        // With no device info the model byte falls back to 0x00, so commands are built for model
        // 0x00 until device info is available.
        byte modelType = deviceInfoResult == null ? 0x00 : deviceInfoResult.getModelByte();
        if (delegate == null) {
            delegate = MotionCommandsFactory.create(true, modelType);
        } else if (modelType != delegate.modelByte()) {
            delegate = MotionCommandsFactory.create(true, modelType);
        }
    }

    public void sendPressMotion() {
        sendMotion(pressMotion());
    }

    // 强制发送停止动效，不受电量检查限制。
    public void sendForcedIdleMotion() {
        dispatchMotion(idleMotion(), true);
    }

    public void sendDefaultMotion() {
        sendMotion(defaultMotion());
    }

    public void sendMoveMotion(int currentSpeed) {
        sendMotion(moveMotion(currentSpeed));
    }

    public void sendSwipeMotion() {
        sendMotion(swipeMotion());
    }

    public void sendScaleMotion(int currentSpeed) {
        sendMotion(scaleMotion(currentSpeed));
    }

    /**
     * false sends the idle bytes rather than nothing, so leaving this mode stops motion; unlike
     * sendForcedIdleMotion this still passes the battery check.
     */
    public void sendSuckMotion(boolean isSuckMode) {
        if (isSuckMode) {
            sendMotion(suckMotion());
        } else {
            sendMotion(idleMotion());
        }
    }

    public void sendLoopMotion() {
        sendMotion(loopMotion());
    }

    public void sendSecondaryMotion(boolean isSuckMode) {
        if (isSuckMode) {
            sendMotion(secondaryMotion());
        } else {
            sendMotion(idleMotion());
        }
    }

    public void sendBurstMotion(int currentSpeed) {
        sendMotion(burstMotion(currentSpeed));
    }

    public void sendCommonMotion(int currentSpeed) {
        sendMotion(commonMotion(currentSpeed));
    }

    public void sendFlapMotion(int currentSpeed) {
        sendMotion(flapMotion(currentSpeed));
    }

    public void sendIdleMotion() {
        sendMotion(idleMotion());
    }


    @Override
    public byte[] suckMotion() {
        refreshDelegate();
        return delegate.suckMotion();
    }

    @Override
    public byte[] burstMotion(int currentSpeed) {
        refreshDelegate();
        return delegate.burstMotion(currentSpeed);
    }

    @Override
    public byte[] commonMotion(int currentSpeed) {
        refreshDelegate();
        return delegate.commonMotion(currentSpeed);
    }

    @Override
    public byte[] defaultMotion() {
        refreshDelegate();
        return delegate.defaultMotion();
    }

    @Override
    public byte[] pressMotion() {
        refreshDelegate();
        return delegate.pressMotion();
    }

    @Override
    public byte[] moveMotion(int currentSpeed) {
        refreshDelegate();
        return delegate.moveMotion(currentSpeed);
    }

    @Override
    public byte[] swipeMotion() {
        refreshDelegate();
        return delegate.swipeMotion();
    }

    @Override
    public byte[] flapMotion(int currentSpeed) {
        refreshDelegate();
        return delegate.flapMotion(currentSpeed);
    }

    @Override
    public byte[] scaleMotion(int currentSpeed) {
        refreshDelegate();
        return delegate.scaleMotion(currentSpeed);
    }

    @Override
    public byte[] idleMotion() {
        refreshDelegate();
        return delegate.idleMotion();
    }

    @Override
    public byte[] secondaryMotion() {
        refreshDelegate();
        return delegate.secondaryMotion();
    }

    @Override
    public byte[] loopMotion() {
        refreshDelegate();
        return delegate.loopMotion();
    }

    @Override
    public byte modelByte() {
        // refreshDelegate only compares against delegate.modelByte(), so this -1 plays no part in
        // model matching.
        return -1;
    }

    public void sendMotion(byte[] motion) {
        // Within this class only sendForcedIdleMotion passes forceStop true; every other send is
        // subject to the battery check.
        dispatchMotion(motion, false);
    }

    public void dispatchMotion(final byte[] motion, final boolean forceStop) {
        if (motion == null) {
            Logger.warn("BleController", "empty motion data, ignore it");
            return;
        }
        // forceStop 为 true 时跳过电量检查。
        ExecutorDispatcher.execute(ThreadMode.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                // The checks sit inside the queued task, so they see connection, verification and
                // battery at run time, not at queue time; a disconnected device drops the bytes
                // silently.
                if (GameSession.getInstance().isConnected()) {
                    // A verified session sends nothing at all, even when forceStop is true.
                    if (UserSession.isVerified()) {
                        return;
                    }
                    DeviceInfoResult deviceInfoResult = UserSession.getDeviceInfo();
                    // Example: battery 0 with forceStop false sends nothing; battery 0 with
                    // forceStop true still sends; null device info blocks every send except forced
                    // ones.
                    if (forceStop || (deviceInfoResult != null && deviceInfoResult.getElectricityQuantity() > 0)) {
                        if (!DeviceFacade.getInstance().sendData(motion)) {
                            // A failed sendData is only logged, and the bytes are not retried.
                            Logger.error("BleController", "发送震动数据错误");
                        }
                    }
                }
            }
        });

    }
}

/*
 * Turns game-side gesture commands into device command lists and sends them to the hardware. Each
 * GestureSink method picks a prebuilt CommandBuilder sequence and passes it to dispatchGestures,
 * which checks the session and battery on a background thread and only then gives a fresh builder
 * to DeviceFacade. Stopping a mode reuses the idle or release sequences instead of a separate stop
 * command. No state is kept in the instance, so calls may come in any order.
 */
package app.jsbridge;

import app.core.DeviceFacade;
import app.command.CommandBuilder;
import app.command.CommandBuilder.CommandItem;
import app.core.UserSession;
import app.ble2.GameSession;
import app.util.thread.ExecutorDispatcher;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.britenix.ekou.common.response.TouchEvent;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class TouchEventDispatcher implements GestureSink {

    @Override
    public void startSuckGesture(int mode) {
        // Suck gestures use the sequenceAt120 family, while plain gestures in startGesture use
        // sequenceAt100; mode is passed through unchanged.
        dispatchGestures(CommandBuilder.sequenceAt120(mode));
    }

    public void setStrength(int mode) {
        // Public helper outside GestureSink, used to send a strength change as the delayed variant
        // of a sequence.
        dispatchGestures(CommandBuilder.sequenceWithDelay(mode));
    }

    public void startIdle() {
        dispatchGestures(CommandBuilder.lockSequence());
    }

    public void startRelease() {
        dispatchGestures(CommandBuilder.emptySequence());
    }

    @Override
    public void startDeepThroat(final boolean start) {
        // Turning the mode off does not send a dedicated stop; it falls back to the idle lock
        // sequence, the same path startBurst uses.
        if (start) {
            dispatchGestures(CommandBuilder.resetSequence());
        } else {
            startIdle();
        }
    }

    @Override
    public void startBurst(final boolean start) {
        if (start) {
            dispatchGestures(CommandBuilder.initSequence());
        } else {
            startIdle();
        }
    }

    @Override
    public void stopSuckGesture() {
        dispatchGestures(CommandBuilder.closeSequence());
    }

    @Override
    public void onTouchStartEvents(List<TouchEvent> eventList) {

    }

    @Override
    public void onTouchMoveEvents(List<TouchEvent> events) {

    }

    @Override
    public void onTouchEndEvents(List<TouchEvent> events) {

    }

    @Override
    public void onTouchCancelEvents(List<TouchEvent> events) {

    }

    @Override
    public void onTouchLeaveEvents(List<TouchEvent> events) {

    }

    @Override
    public void stopGesture() {
        // Stopping a plain gesture sends the empty sequence through startRelease, unlike
        // stopSuckGesture, which sends the close sequence.
        startRelease();
    }

    @Override
    public void startGesture(int mode) {
        dispatchGestures(CommandBuilder.sequenceAt100(mode));
    }

    // Sends the items to the device off the main thread, only while connected and with battery left.
    public void dispatchGestures(final List<CommandItem> items) {
        // The checks below run when the task executes, not when it is queued, so a disconnect or
        // battery change in between still drops the command.
        ExecutorDispatcher.execute(ThreadMode.ASYNC, new Runnable() {
            @Override
            public void run() {
                if (!GameSession.getInstance().isConnected()) {
                    return;
                }

                DeviceInfoResult deviceInfo = UserSession.getDeviceInfo();

                if (UserSession.isVerified()) {
                    return;
                }
                // A null device info also drops the command, because the battery level cannot be
                // read.
                if (deviceInfo == null || deviceInfo.getElectricityQuantity() <= 0) {
                    return;
                }

                final DeviceFacade facade = DeviceFacade.getInstance();
                // A new builder per call keeps items from different dispatches from mixing.
                final CommandBuilder builder = CommandBuilder.create();
                builder.addItems(items);
                facade.dispatchCommand(builder);
            }
        });

    }

}

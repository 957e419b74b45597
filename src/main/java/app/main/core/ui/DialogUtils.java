/*
 * Shows short toasts for device notices; the low-battery toast is guarded by one static flag
 * shared by all callers.
 */
package app.main.core.ui;

import app.util2.ToastUtils;

import com.sevenblock.uekou.R;

/**
 * Notices of the device service: the link was lost, the battery runs low.
 */
public class DialogUtils {

    /** Battery level (percent) at and below which the user is warned. */
    public static final int LOW_BATTERY = 20;

    /**
     * Set after a warning; e.g. the levels 25, 20, 15, 30, 18 warn at 20 and at 18 only.
     */
    private static boolean lowBatteryWarned;

    public static void showDisconnected() {
        ToastUtils.showShortToastById(R.string.device_not_connected);
    }

    /**
     * Warns once when the battery falls to LOW_BATTERY; a charge above it re-arms the warning.
     */
    public static void updateBattery(int battery) {
        if (battery > LOW_BATTERY) {
            lowBatteryWarned = false;
        } else if (!lowBatteryWarned) {
            lowBatteryWarned = true;
            ToastUtils.showShortToastById(R.string.device_low_battery);
        }
    }
}

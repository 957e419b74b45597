/*
 * Creates a fresh CalcStrengthThread on every call and does not start it; deviceInfo is ignored,
 * so null is accepted.
 */
package app.core.main.strength;

import com.britenix.ekou.worker.CalcStrengthThread;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;

/**
 * Builds the strength thread of a game. Every model uses the same calculation, so the device
 * info (which may be null) does not change it.
 */
public class StrengthThreadFactory {

    public static CalcStrengthThread create(DeviceInfoResult deviceInfo) {
        return new CalcStrengthThread();
    }
}

/*
 * Picks a recorder from the device's model code: "705" gets the timed gesture recorder; every
 * other code, including null, gets the touch recorder.
 */
package app.wave.file;

import app.action.AppHelper;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;

public class WaveFileFactory {
    public static WaveFile createFor(DeviceInfoResult deviceInfo) {
        return createByType(AppHelper.resolveModelCode(deviceInfo));
    }

    public static WaveFile createByType(String type) {
        // Constant-first equals keeps a null type from throwing.
        if ("705".equals(type)) {
            return new TimedWaveFile();
        } else if ("703".equals(type)) {
            return new TouchWaveFile();
        } else if ("702".equals(type)) {
            return new TouchWaveFile();
        } else {
            return new TouchWaveFile();
        }

    }
}

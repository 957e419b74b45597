/*
 * Vibrates the device with an on/off pattern, once or repeating.
 */
package app.util2;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    /**
     * When repeating, playback loops from pattern index 1, so the first entry plays only once.
     */
    public static void vibrate(Context context, long[] pattern, boolean isRepeated) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 第二个参数：true为重复闪烁，这时需要调用vibrator.cancel()取消震动，false为震动1次
        vib.vibrate(pattern, isRepeated ? 1 : -1);
    }
}

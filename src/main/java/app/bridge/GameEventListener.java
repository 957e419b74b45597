/*
 * Declares the events native code pushes to the game page: message gating, player, controller and
 * location info, game duration, device info, touch-phase batches, start/stop pairs for several
 * gesture kinds with an int level on start, on/off flags, raw socket bytes and an audio-off
 * signal. WebViewBridge delivers each one as a JavaScript call.
 */
package app.bridge;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.britenix.ekou.common.response.GameLocation;
import com.britenix.ekou.common.response.GameTouchEventBean;
import com.britenix.ekou.common.response.GameUserInfo;

import java.util.List;

/**
 * 原生层向游戏页面下发事件的接口。
 */
public interface GameEventListener {

    /**
     * In WebViewBridge these set a flag that is read only when each queued call runs, so calls
     * queued before disableMessages are still dropped.
     */
    void enableMessages();
    void disableMessages();

    void notifyPlayerInfo(GameUserInfo info);

    void notifyGameDuration(int second);

    void notifyControllerInfo(GameUserInfo info);

    void notifyLocalLocation(GameLocation location);

    void onDeviceInfo(DeviceInfoResult result);

    void notifyTouchEnd(List<GameTouchEventBean> message);
    void notifyTouchCancel(List<GameTouchEventBean> message);
    void notifyTouchLeave(List<GameTouchEventBean> message);
    void notifyTouchStart(List<GameTouchEventBean> message);
    void notifyTouchMove(List<GameTouchEventBean> message);

    void notifyPreGestureStart(int level);

    void notifyPreGestureStop();

    void notifyPreSuckGestureStart(int level);

    void notifyPreSuckGestureStop();

    void notifyPreCommonGestureStart(int level);

    void notifyPreCommonGestureStop();

    void notifyPreScaleGestureStart(int level);

    void notifyPreScaleGestureStop();

    void notifyBurst(boolean burstOn);

    void notifyDeepThroat(boolean deepThroatOn);

    void notifyWsMessage(byte[] data);

    void notifyDisableAudio();
}

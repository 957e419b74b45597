/*
 * Outbound half of the game bridge: the app calls these methods to hand touch batches, player and
 * controller info, location, battery, play duration and gesture or mode changes to a game view.
 * WebGameEventSender implements it by calling named JavaScript functions inside a WebView.
 */
package app.jsbridge;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.britenix.ekou.common.response.GameLocation;
import com.britenix.ekou.common.response.GameTouchEventBean;
import com.britenix.ekou.common.response.GameUserInfo;

import java.util.List;

public interface GameEventSink {

    /**
     * In WebGameEventSender, activate and deactivate flip a flag that most, but not all, send
     * methods check before they touch the page.
     */
    void activate();

    void sendTouchCancel(final List<GameTouchEventBean> mergeAllCancelEvent);

    void sendPlayerInfo(final GameUserInfo userInfo);

    void sendGameDuration(final int deviceDuration);

    void sendDeviceInfo(final DeviceInfoResult result);

    void sendPreSuckGestureStop();

    void sendTouchEnd(final List<GameTouchEventBean> mergeAllEndEvent);

    void sendRawMessage(final byte[] msg);

    void sendTouchLeave(final List<GameTouchEventBean> mergeAllLeaveEvent);

    void sendControllerInfo(final GameUserInfo userInfo);

    void deactivate();

    void sendLocalLocation(final GameLocation loc);

    void sendTouchStart(final List<GameTouchEventBean> mergeAllStartEvent);

    void sendTouchMove(final List<GameTouchEventBean> mergeAllMoveEvent);

    void sendPreGestureStart(int mode);

    void sendPreSuckGestureStart(int position);

    void sendDeepThroat(boolean checked);

    void sendPreGestureStop();

    void sendBurst(boolean checked);

}

/*
 * Implemented by the playback screen. A player calls the GestureSink methods to move the device
 * and the matching notify methods to mirror each event on the game page, in record order.
 */
package app.wave;

import app.jsbridge.GestureSink;

import com.britenix.ekou.common.response.GameTouchEventBean;

import java.util.List;

/**
 * What a wave player drives: the gesture and touch commands (GestureSink) go to the device, the
 * notify calls tell the game page what is replayed. Record times count from getStartTime.
 */
public interface PlaybackController extends GestureSink {

    long getStartTime();

    void notifyBurst(boolean on);

    void notifyDeepThroat(boolean on);

    void notifyStartSuckGesture(int value);

    void notifyStopSuckGesture();

    void notifyStartGesture(int value);

    void notifyStopGesture();

    void notifyTouchStart(List<GameTouchEventBean> events);

    void notifyTouchMove(List<GameTouchEventBean> events);

    void notifyTouchEnd(List<GameTouchEventBean> events);

    void notifyTouchCancel(List<GameTouchEventBean> events);

    void notifyTouchLeave(List<GameTouchEventBean> events);
}

/*
 * Callbacks for the results of native gesture recognition: raw touch phases as TouchEvent lists,
 * start/stop pairs for plain, suck, common and scale gestures with an int level on start, and
 * on/off flags for burst and deep throat.
 */
package app.bridge;

import com.britenix.ekou.common.response.TouchEvent;

import java.util.List;

/**
 * 原生手势识别结果回调。
 */
public interface TouchEventListener {
    void onGestureStart(int level);

    void onGestureStop();

    void onTouchStart(List<TouchEvent> touchEvents);

    void onSuckGestureStop();

    void onSuckGestureStart(int level);

    void onDeepThroat(boolean deepThroatOn);

    void onCommonGestureStart(int level);

    void onBurst(boolean burstOn);

    void onCommonGestureStop();

    void onTouchMove(List<TouchEvent> touchEvents);

    void onTouchEnd(List<TouchEvent> touchEvents);

    void onTouchLeave(List<TouchEvent> touchEvents);

    void onScaleGestureStart(int level);

    void onTouchCancel(List<TouchEvent> touchEvents);

    void onScaleGestureStop();
}

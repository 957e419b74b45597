/*
 * Base for players that decode one stored record at a time and replay it on the owning
 * PlaybackController, with helpers that turn stored touch points into event beans and beans into
 * TouchEvents.
 */
package app.wave.playback;

import app.socket.proto.TouchPoint;
import app.wave.PlaybackController;

import com.google.protobuf.InvalidProtocolBufferException;
import com.britenix.ekou.common.response.GameTouchEventBean;
import com.britenix.ekou.common.response.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class FilePlayer {
    public PlaybackController owner;

    /**
     * Must be set before playback; subclasses read the start time from it and route every replayed
     * event through it.
     */
    public void setOwner(final PlaybackController owner) {
        this.owner = owner;
    }

    abstract public void playBytes(final byte[] line) throws InvalidProtocolBufferException;

    public List<TouchEvent> toTouchEvents(final List<GameTouchEventBean> events, long startTime) {
        List<TouchEvent> touches = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            GameTouchEventBean event = events.get(i);
            TouchEvent touch = new TouchEvent();
            // T is the time of conversion relative to playback start, not the recorded time,
            // narrowed to int.
            touch.setT((int) (System.currentTimeMillis() - startTime));
            touch.setX(event.getPageX().floatValue());
            touch.setY(event.getPageY().floatValue());
            touch.setIdentifier(event.getIdentifier());
            touches.add(touch);

        }
        return touches;
    }

    public List<GameTouchEventBean> toBeans(List<TouchPoint> touches) {
        List<GameTouchEventBean> eventBeans = new ArrayList<>();
        for (TouchPoint point : touches) {
            GameTouchEventBean eventBean = new GameTouchEventBean();
            // The identifier is narrowed to int for the bean.
            eventBean.setIdentifier(Long.valueOf(point.getIdentifier()).intValue());
            eventBean.setPageX(point.getX());
            eventBean.setPageY(point.getY());
            eventBeans.add(eventBean);
        }
        return eventBeans;
    }
}

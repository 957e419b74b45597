/*
 * Inbound half of the game bridge: commands from the game, such as gesture starts and stops, mode
 * toggles and touch batches, which an implementation turns into device output;
 * TouchEventDispatcher maps them onto CommandBuilder sequences.
 */
package app.jsbridge;

import com.britenix.ekou.common.response.TouchEvent;

import java.util.List;

public interface GestureSink {

    void startSuckGesture(int mode);

    void startDeepThroat(final boolean start);

    void startBurst(final boolean start);

    void stopSuckGesture();

    void onTouchStartEvents(List<TouchEvent> eventList);

    void onTouchMoveEvents(List<TouchEvent> events);

    void onTouchEndEvents(List<TouchEvent> events);

    void onTouchCancelEvents(List<TouchEvent> events);

    void stopGesture();

    void startGesture(int mode);

    void onTouchLeaveEvents(List<TouchEvent> events);
}

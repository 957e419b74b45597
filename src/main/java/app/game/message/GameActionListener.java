/*
 * Callback with an event handler for any notification and a parameterless action.
 */
package app.game.message;

public interface GameActionListener {
    void onEvent(Object eventNotification);

    void onAction();
}

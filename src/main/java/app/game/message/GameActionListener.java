package app.game.message;

/**
 * Callback interface; GameActionManager holds at most one instance of it.
 */
public interface GameActionListener {
    void onEvent(b.p.a.a.a.n.a.c.e_2 eventNotification);

    void onAction();
}

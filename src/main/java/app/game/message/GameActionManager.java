/*
 * Eagerly created singleton that holds one GameActionListener and hands it out through
 * getListener.
 */
package app.game.message;

public class GameActionManager {
    private static final GameActionManager INSTANCE = new GameActionManager();

    private GameActionListener listener;

    public static GameActionManager getInstance() {
        return INSTANCE;
    }

    public GameActionListener getListener() {
        return listener;
    }
}

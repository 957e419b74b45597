/*
 * Carries a single connected flag, set by the constructor and read back through isConnected.
 */
package app.state;

/**
 * The field is public, so direct writes also change what isConnected returns.
 */
public class NetworkStatusEvent {

    public boolean connected;

    public NetworkStatusEvent(boolean connected, int networkType) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return this.connected;
    }

}

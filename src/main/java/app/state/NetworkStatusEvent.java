package app.state;

/**
 * The field is public, so direct writes also change what getEnabled returns.
 */
public class NetworkStatusEvent {

    public boolean enabled;

    public NetworkStatusEvent(boolean value, int code) {
        this.enabled = value;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

}

package app.state;

/**
 * Has no fields or methods; receiving an instance is the whole signal.
 */
public class BleDeviceConnectTimeoutEvent {
}

package app.invite.event;

/**
 * Tells that the IM user signature is ready.
 */
public class IMUserSigReadyEvent {
}

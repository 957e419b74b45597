package app.invite.event;

/**
 * Posted sticky when the IM login succeeds.
 *
 */
public class IMLoginSucceededEvent {

}

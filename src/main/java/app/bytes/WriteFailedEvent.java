package app.bytes;

/**
 * Posted by GameSession when a no-response write has failed.
 */
public class WriteFailedEvent {
}

package app.bytes;

/**
 * Posted by GameSession when a no-response write has gone out.
 */
public class WriteCompletedEvent {
}

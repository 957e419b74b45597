/*
 * Carries no data; the event's type alone is its message.
 */
package app.state;

public class AliyunOssTokenFirstCreatedEvent {
}

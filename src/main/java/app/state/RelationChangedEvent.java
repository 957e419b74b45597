/*
 * Adds nothing to ReFetchUserProfileEvent and passes any instanceof check for it.
 */
package app.state;

public class RelationChangedEvent extends ReFetchUserProfileEvent {
}

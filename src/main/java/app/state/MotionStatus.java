/*
 * Declares no fields or methods, so instances carry no state.
 */
package app.state;

public class MotionStatus {
}

/*
 * Frame builder for one device model. Each motion returns the complete byte frame to write, some
 * shaped by the current speed, and modelByte identifies the model.
 */
package ble.motion;

/**
 * Motion frames for one device model; each method gives the bytes to write to the BLE link.
 */
public interface MotionCommands {

    byte[] suckMotion();

    byte[] burstMotion(int currentSpeed);

    byte[] commonMotion(int currentSpeed);

    byte[] defaultMotion();

    byte[] pressMotion();

    byte[] moveMotion(int currentSpeed);

    byte[] swipeMotion();

    byte[] flapMotion(int currentSpeed);

    byte[] scaleMotion(int currentSpeed);

    byte[] idleMotion();

    byte[] secondaryMotion();

    byte[] loopMotion();

    byte modelByte();
}

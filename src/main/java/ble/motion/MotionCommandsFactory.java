/*
 * Creates a MotionCommands whose methods each wrap one CommandBuilder sequence in a new frame. The
 * secure flag and modelByte are captured from create. Several motions share a sequence: burst,
 * move and flap all use sequenceAt120, press and secondary use resetSequence, and default and loop
 * use initSequence.
 */
package ble.motion;

import java.util.List;

import app.command.CommandBuilder;
import app.command.CommandBuilder.CommandItem;

/**
 * Builds the motion frames of a device model. Motions use the device's command frame
 * (CommandBuilder: mode, length, items), with the same sequences the gesture dispatcher sends.
 */
public class MotionCommandsFactory {

    /**
     * Both arguments are fixed for the returned object's life, so other values need another create
     * call.
     */
    public static MotionCommands create(final boolean secure, final byte modelByte) {
        return new MotionCommands() {

            // A new builder for every frame keeps one motion's items out of the next. The secure
            // flag is copied onto it before encoding.
            private byte[] frame(List<CommandItem> items) {
                CommandBuilder builder = CommandBuilder.create();
                builder.secure = secure;
                return builder.addItems(items).encode();
            }

            @Override
            public byte[] suckMotion() {
                return frame(CommandBuilder.closeSequence());
            }

            @Override
            public byte[] burstMotion(int currentSpeed) {
                return frame(CommandBuilder.sequenceAt120(currentSpeed));
            }

            @Override
            public byte[] commonMotion(int currentSpeed) {
                return frame(CommandBuilder.sequenceWithDelay(currentSpeed));
            }

            @Override
            public byte[] defaultMotion() {
                return frame(CommandBuilder.initSequence());
            }

            @Override
            public byte[] pressMotion() {
                return frame(CommandBuilder.resetSequence());
            }

            @Override
            public byte[] moveMotion(int currentSpeed) {
                return frame(CommandBuilder.sequenceAt120(currentSpeed));
            }

            @Override
            public byte[] swipeMotion() {
                // Swipe always passes 0, where scale passes currentSpeed to the same
                // sequenceAt100.
                return frame(CommandBuilder.sequenceAt100(0));
            }

            @Override
            public byte[] flapMotion(int currentSpeed) {
                return frame(CommandBuilder.sequenceAt120(currentSpeed));
            }

            @Override
            public byte[] scaleMotion(int currentSpeed) {
                return frame(CommandBuilder.sequenceAt100(currentSpeed));
            }

            @Override
            public byte[] idleMotion() {
                return frame(CommandBuilder.emptySequence());
            }

            @Override
            public byte[] secondaryMotion() {
                return frame(CommandBuilder.resetSequence());
            }

            @Override
            public byte[] loopMotion() {
                return frame(CommandBuilder.initSequence());
            }

            @Override
            public byte modelByte() {
                // Only returned here. frame never writes modelByte into any motion's bytes.
                return modelByte;
            }
        };
    }
}

/*
 * Checks the byte frames CommandBuilder encodes: a mode byte, a two-byte payload length, then the
 * items' bytes, with a cap on batch size.
 */
package app.command;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CommandBuilderTest {

    /**
     * Takes ints, so values above 0x7f such as 0xf4 can be written without a cast each.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void framesItemsBehindModeAndPayloadLength() {
        CommandBuilder builder = CommandBuilder.create().addItems(CommandBuilder.initSequence());
        assertArrayEquals(bytes(0x01, 0x00, 0x0a, 0x00, 0x01, 0x00, 0x63, 0x78, 0x00, 0x00, 0x00, 0x00, 0x68),
                builder.encode());
        builder.secure = true;
        // Only the first byte changes when secure is set; the length stays 0x000a, the ten payload
        // bytes that follow.
        assertArrayEquals(bytes(0x02, 0x00, 0x0a), java.util.Arrays.copyOf(builder.encode(), 3));
    }

    @Test
    public void shortTimesKeepTheirByte() {
        byte[] frame = CommandBuilder.create().addItems(CommandBuilder.sequenceWithDelay(5)).encode();
        assertArrayEquals(bytes(0x01, 0x00, 0x05, 0x00, 0x1e, 0x00, 0x00, 0x05), frame);
    }

    @Test
    public void batchPastOneHundredItemsIsDropped() {
        CommandBuilder builder = CommandBuilder.create();
        for (int i = 0; i < 50; i++) {
            builder.addItems(CommandBuilder.initSequence());
        }
        builder.addItems(CommandBuilder.closeSequence());
        // Fifty init sequences give 500 payload bytes (0x01f4); the close sequence added after
        // them leaves that length unchanged.
        assertArrayEquals(bytes(0x01, 0x01, 0xf4), java.util.Arrays.copyOf(builder.encode(), 3));
    }
}

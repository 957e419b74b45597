/*
 * Builds a device command frame from a list of timed items. Static factories return preset item
 * lists, addItems appends them within a 100-item cap, and encode turns the builder into bytes
 * through a hex string. For example, an unsecured builder with initSequence encodes as 01 000a
 * 0001006378 0000000068, 13 bytes in all.
 */
package app.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.HexUtil;

public class CommandBuilder {

  public final List<CommandItem> items;
  /**
   * Selects the mode byte in encode: 02 when true, 01 otherwise.
   */
  public boolean secure = false;

  public CommandBuilder() {
    this.items = new ArrayList<>();
  }

  public static CommandBuilder create() {
    return new CommandBuilder();
  }

  // region Command Factory Methods

  public static List<CommandItem> initSequence() {
    return Arrays.asList(
        new CommandItem(100, 99, 120),
        new CommandItem(0, 0, 104)
    );
  }

  public static List<CommandItem> resetSequence() {
    return Arrays.asList(
        new CommandItem(100, 100, 120),
        new CommandItem(0, 0, 103)
    );
  }

  public static List<CommandItem> lockSequence() {
    return Arrays.asList(
        new CommandItem(100, 0, 120),
        new CommandItem(0, 0, 0)
    );
  }

  public static List<CommandItem> closeSequence() {
    return Arrays.asList(
        new CommandItem(0, 0, 120)
    );
  }

  public static List<CommandItem> emptySequence() {
    return Arrays.asList(
        new CommandItem(0, 0, 0)
    );
  }

  /**
   * The time is masked to one byte on encode, so offsets above 135 wrap: offset 200 gives 320,
   * sent as 0x40.
   */
  public static List<CommandItem> sequenceAt120(int offset) {
    return Arrays.asList(
        new CommandItem(0, 0, offset + 120)
    );
  }

  public static List<CommandItem> sequenceAt100(int offset) {
    return Arrays.asList(
        new CommandItem(0, 0, offset + 100)
    );
  }

  /**
   * A pulse width of 3000 is sent as 30, because toHex divides by 100.
   */
  public static List<CommandItem> sequenceWithDelay(int delay) {
    return Arrays.asList(
        new CommandItem(3000, 0, delay)
    );
  }

  // endregion

  // Items are only added if the total stays within 100.
  public CommandBuilder addItems(List<CommandItem> newItems) {
    // A batch that would exceed 100 items is dropped whole, with no error. The builder is returned
    // either way, so calls can be chained.
    if (this.items.size() < 100 && this.items.size() + newItems.size() <= 100) {
      this.items.addAll(newItems);
    }
    return this;
  }

  // Layout: mode byte, 2-byte payload length (5 bytes per item), then the items.
  public byte[] encode() {
    StringBuilder b = new StringBuilder();
    if (secure) {
      b.append("02");
    } else {
      b.append("01");
    }

    // Two items give 10, written as 000a. Counts above 13107 items would need more than four hex
    // digits, but the 100-item cap keeps this at 500 or less.
    String length = HexUtil.decimalToHex4(items.size() * 5 + "");
    b.append(length);
    for (CommandItem item : items) {
      b.append(item.toHex());
    }

    return HexUtil.fromHex(b.toString());
  }

  // region Nested Types

  public static class CommandItem {
    public int pulseWidth;
    public int channel;
    public int time;

    public CommandItem(int pulseWidth, int channel, int time) {
      this.pulseWidth = pulseWidth;
      this.channel = channel;
      this.time = time;
    }

    public String toHex() {
      StringBuilder builder = new StringBuilder();

      // Integer division drops the remainder, so 150 and 199 both encode as 1. Values over 65535
      // after division give more than four digits and shift the fixed 5-byte layout.
      String thisPulseWidth = HexUtil.decimalToHex4((pulseWidth / 100) + "");
      String channelS = HexUtil.decimalToHex4(channel + "");
      // One byte, two hex digits: 120 becomes 78 and 5 becomes 05.
      String time = String.format("%02x", this.time & 0xff);

      builder.append(thisPulseWidth);
      builder.append(channelS);
      builder.append(time);

      return builder.toString();
    }
  }

  // endregion
}

/*
 * Hex and byte helpers shared by command encoding and device calls. Most conversions go through
 * lowercase hex strings: fromHex and toHex are inverses for valid input, and decimalToHex4 builds
 * the 4-digit fields used for 2-byte big-endian lengths.
 */
package app.util;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 字符串转换的工具类
 */
public class HexUtil {

  public static byte[] withLengthPrefix(byte[] data) {
    // A 3-byte input gives the prefix 0003, i.e. {0x00, 0x03}. The two-byte form holds only for
    // lengths up to 65535.
    byte[] head = fromHex(decimalToHex4(data.length + ""));
    return concat(head, data);
  }

  public static byte[] concat(byte[]... arrays) {
    StringBuilder sb = new StringBuilder();

    // Null and empty arrays are skipped; if all are skipped, fromHex("") returns an empty array.
    for (byte[] item : arrays) {
      if (item != null && item.length > 0) {
        sb.append(toHex(item));
      }
    }

    return fromHex(sb.toString());
  }

  /**
   * 转16进制字符串.
   */
  public static String toHex(byte[] b) {
    return toHexJoined(b, "");
  }

  /**
   * 转带连接符16进制.
   */
  public static String toHexJoined(byte[] b, String joinString) {
    // Returns null rather than an empty string for null or empty input.
    if (b == null || b.length == 0) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < b.length; i++) {
      String hex = Integer.toHexString(b[i] & 0xFF);

      // Pads single digits, so {0x0a, 0xff} joined with ":" gives 0a:ff.
      if (hex.length() < 2) {
        sb.append('0');
      }

      sb.append(hex);
      if (i != b.length - 1) {
        sb.append(joinString);
      }
    }
    return sb.toString();
  }

  // The third argument is the number of bytes to copy.
  public static byte[] copyRange(byte[] original, int from, int to) {
    byte[] newBuff = new byte[to];
    System.arraycopy(original, from, newBuff, 0, to);
    return newBuff;
  }

  public static String randomHexString(int len, String uid) {
    try {
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < len; i++) {
        // Each call adds two characters, so len 3 yields six uppercase hex characters.
        result.append(randomHexPair(uid));
      }
      return result.toString().toUpperCase();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String randomHexPair(String uid) {
    StringBuilder result = new StringBuilder();

    for(int i = 0; i < 2; i++){

      // A pair equal to uid is drawn again by recursion. The check runs before upper-casing, so
      // only a lowercase uid can match.
      Random rand = new Random();
      result.append(Integer.toHexString(rand.nextInt(16)));
    }
    if (result.toString().equals(uid)) {
      return randomHexPair(uid);
    }
    return result.toString();
  }

  public static byte[] fromHex(String s) {

    if (s == null) {
      return null;
    }

    int len = s.length();

    // Returns null for odd length or any non-hex character, rather than a partial array.
    if (len % 2 != 0) {
      return null;
    }

    byte[] r = new byte[len / 2];

    for (int i = 0; i < r.length; i++) {

      char c1 = s.charAt(i * 2);
      char c2 = s.charAt(i * 2 + 1);

      byte n1 = hexCharToNibble(c1);
      byte n2 = hexCharToNibble(c2);

      if (n1 < 0 || n2 < 0) {
        return null;
      }

      // "ff" gives 15 << 4 plus 15, which is 255, stored as byte -1.
      r[i] = (byte) ((n1 << 4) + n2);
    }

    return r;
  }

  public static byte hexCharToNibble(char c) {
    byte n;

    if (c >= '0' && c <= '9') {
      n = (byte) (c - '0');
    } else if (c >= 'a' && c <= 'f') {
      n = (byte) (c - 'a' + 10);
    } else if (c >= 'A' && c <= 'F') {
      n = (byte) (c - 'A' + 10);
    } else {
      // -1 marks an invalid character; fromHex checks for it.
      n = -1;
    }

    return n;
  }

  public static byte[] toByteArray(List<Byte> in) {
    if (in == null || in.size() < 0) {
      return null;
    }
    byte[] ret = new byte[in.size()];
    int i = 0;
    Iterator<Byte> iterator = in.iterator();
    while (iterator.hasNext()) {
      ret[i++] = iterator.next();
    }
    return ret;
  }

  public static int hexToInt(String s) {
    // Throws NumberFormatException for empty or non-hex input.
    return Integer.parseInt(s, 16);
  }

  public static String intToHex(int s) {
    return Integer.toHexString(s);
  }

  public static String decimalToHex4(String sources) {
    BigInteger decimalValue = new BigInteger(sources);
    String hexString = decimalValue.toString(16);

    // 根据字符串长度补全
    if (hexString.length() == 1) {
      hexString = "000" + hexString;
    } else if (hexString.length() == 2) {
      hexString = "00" + hexString;
    } else if (hexString.length() == 3) {
      hexString = "0" + hexString;
    }
    return hexString;
  }

  public static int readUnsignedShort(byte[] scanRecord) {
    // Reads the first two bytes big-endian and unsigned, so {0x01, 0x02} gives 258; the array
    // needs at least two bytes.
    return ((scanRecord[0] & 0xff) << 8) + (scanRecord[1] & 0xff);
  }
}

/*
 * Splits a command into consecutive 20-byte chunks, with the last chunk trimmed to the bytes left.
 * For example, 45 bytes become 20, 20 and 5, an empty array gives an empty list, and null gives
 * null.
 */
package app.ble2;

import java.util.LinkedList;
import java.util.List;

/**
 * 把数据按每包最多20字节拆分
 */

public class PacketSplitter {
    /**
     * @param data 某条命令
     * @return 拆分好的每包最多20字节的列表；data为null时返回null
     */
    public static List<byte[]> split(byte[] data) {
        List<byte[]> command_list;
        if (data == null) return null;
        // 根据20字节进行分组
        command_list = new LinkedList<>();
        int j = 0, totalLength = 0;
        while (j < data.length) {
            // 每包20字节
            final byte[] item = new byte[20];
            for (int k = 0; k < 20; k++) {
                if (j < data.length) {
                    item[k] = data[j++];
                }
                // Counts every slot, filled or not, so totalLength - j is the padding in the last
                // chunk. For 45 bytes, totalLength is 60 and j is 45, giving 20 - 15 = 5.
                ++totalLength;
            }
            if (data.length == j) {
                // 最后一包只保留实际数据长度
                int length = 20 - (totalLength - j);
                byte[] item_1 = new byte[length];
                System.arraycopy(item, 0, item_1, 0, length);
                command_list.add(item_1);
            } else {
                command_list.add(item);
            }
        }
        return command_list;
    }
}

/*
 * Profile for a second fixed set of UUID strings. Its write sends data as several chunks, one
 * characteristic write per chunk, and retries any chunk whose write is rejected.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

import app.ble2.PacketSplitter;

public class NordicUartProfile implements BleProfile {

  @Override
  public boolean matches(String serviceUuid) {
    return getServiceUuid().equals(serviceUuid);
  }

  @Override
  public String getServiceUuid(){
    return "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
  }

  @Override
  public String getWriteCharUuid(){
    return "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
  }

  @Override
  public String getNotifyCharUuid(){
    return "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
  }

  @Override
  public boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar, byte[] data) {
    boolean state = false;
    // Each chunk from PacketSplitter.split is written in turn; an empty list writes nothing and
    // returns false.
    List<byte[]> split = PacketSplitter.split(data);
    for (int i = 0; i < split.size(); i++) {
      // With a null gatt or characteristic every chunk is skipped and false is returned.
      if (writeChar != null && gatt != null) {
        writeChar.setValue(split.get(i));
        state = gatt.writeCharacteristic(writeChar);
        // retry a failed write up to three times
        int count = 3;
        // After the first attempt, at most three more tries, each after a 20 ms pause. An
        // interrupt is only printed and the retries go on.
        while (count-- > 0 && !state) {
          try {
            Thread.sleep(20);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          state = gatt.writeCharacteristic(writeChar);
        }
      }
    }

    // Only the last chunk's outcome is returned; earlier chunk results are overwritten.
    return state;
  }
}

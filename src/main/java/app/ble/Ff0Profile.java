/*
 * Profile fixed to one set of UUID strings, whose write sets the whole payload on the
 * characteristic and issues a single GATT write.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class Ff0Profile implements BleProfile {

  @Override
  public boolean matches(String serviceUuid) {
    // String.equals is case-sensitive, so the caller must pass the UUID in the same lowercase
    // form.
    return getServiceUuid().equals(serviceUuid);
  }

  @Override
  public String getServiceUuid(){
    return "0000ff12-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String getWriteCharUuid(){
    return "0000ff03-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String getNotifyCharUuid(){
    return "0000ff02-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar, byte[] data) {
    writeChar.setValue(data);
    // Nothing is split or retried here, so the result is exactly that one write call's return.
    return gatt.writeCharacteristic(writeChar);
  }
}

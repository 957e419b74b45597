/*
 * Contract for a BLE GATT profile: which service it matches, its write and notify characteristic
 * UUIDs, and how bytes are written.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleProfile {

  boolean matches(String serviceUuid);

  String getServiceUuid();

  String getWriteCharUuid();

  boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar, byte[] data);

  String getNotifyCharUuid();
}

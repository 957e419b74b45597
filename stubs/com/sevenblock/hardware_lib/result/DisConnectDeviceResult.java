/*
 * Stand-in for com.sevenblock.hardware_lib (vendor BLE device library): the EventBus event posted
 * when the device is disconnected.
 */
package com.sevenblock.hardware_lib.result;

public class DisConnectDeviceResult {
}

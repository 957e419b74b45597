/*
 * Stand-in for com.sevenblock.hardware_lib (vendor BLE device library): the EventBus event posted
 * when a connection to the device starts.
 */
package com.sevenblock.hardware_lib.result;

public class BleStartConnectResult {
}

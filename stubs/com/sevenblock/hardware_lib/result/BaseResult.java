/*
 * Stand-in for com.sevenblock.hardware_lib (vendor BLE device library): the reply of one command,
 * a result code (0 = OK) and the reply bytes, if any.
 */
package com.sevenblock.hardware_lib.result;

public class BaseResult {
    public static final int OK = 0;
    public static final int NOT_CONNECTED = 1;
    public static final int BAD_DATA = 2;
    public static final int UNKNOWN_TYPE = 3;

    private final int resultCode;
    private final byte[] data;

    public BaseResult(int resultCode, byte[] data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public byte[] getData() {
        return data;
    }
}

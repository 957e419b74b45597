/*
 * Stand-in for com.sevenblock.hardware_lib (vendor BLE device library): the device information
 * decoded from the reply to the device-info command (0xB102). The reply layout is the one the
 * stand-in DeviceNative writes: battery, model byte, then serial, hardware and software version,
 * each as a length byte followed by UTF-8 bytes.
 */
package com.sevenblock.hardware_lib.result;

import java.nio.charset.StandardCharsets;

public class DeviceInfoResult {
    private boolean success;
    private boolean firstTime;
    private int electricityQuantity;
    private byte modelByte;
    private String sn;
    private String hardwareVersion;
    private String softwareVersion;

    /**
     * Throws when the reply failed or its bytes are short or malformed.
     */
    public static DeviceInfoResult getResult(BaseResult result) {
        if (result.getResultCode() != BaseResult.OK) {
            throw new IllegalStateException("device info failed: " + result.getResultCode());
        }
        byte[] data = result.getData();
        DeviceInfoResult info = new DeviceInfoResult();
        info.electricityQuantity = data[0] & 0xFF;
        info.modelByte = data[1];
        int[] pos = {2};
        info.sn = readString(data, pos);
        info.hardwareVersion = readString(data, pos);
        info.softwareVersion = readString(data, pos);
        info.success = true;
        return info;
    }

    private static String readString(byte[] data, int[] pos) {
        int len = data[pos[0]] & 0xFF;
        if (pos[0] + 1 + len > data.length) {
            throw new IllegalArgumentException("device info too short");
        }
        String s = new String(data, pos[0] + 1, len, StandardCharsets.UTF_8);
        pos[0] += 1 + len;
        return s;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public int getElectricityQuantity() {
        return electricityQuantity;
    }

    public byte getModelByte() {
        return modelByte;
    }

    public String getSn() {
        return sn;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }
}

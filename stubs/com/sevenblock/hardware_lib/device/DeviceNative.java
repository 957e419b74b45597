/*
 * Stand-in for com.sevenblock.hardware_lib (vendor BLE device library): one simulated device per
 * process. It answers the command types the app sends from its own state: 0xB101 status, 0xB102
 * device info, 0xB103 command frames (kept in receivedFrames) and 0xB105 auth challenge (answered
 * with HMAC-SHA256 of the challenge under authKey). The public fields are the device state; tests
 * read and set them. Timeouts are accepted and not needed: the device answers at once.
 */
package com.sevenblock.hardware_lib.device;

import com.sevenblock.hardware_lib.result.BaseResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceNative {
    public static final int TYPE_STATUS = 0xB101;
    public static final int TYPE_DEVICE_INFO = 0xB102;
    public static final int TYPE_COMMAND = 0xB103;
    public static final int TYPE_AUTH = 0xB105;

    private static final DeviceNative INSTANCE = new DeviceNative();

    public volatile boolean connected = true;
    public volatile String sn = "703000000001";
    /** 0 = 703, 2 = 705, 3 = 706. */
    public volatile byte modelByte = 0;
    /** Percent. */
    public volatile int battery = 100;
    public volatile String hardwareVersion = "1.0";
    public volatile String softwareVersion = "1.0.0";
    public volatile byte[] authKey = "simulated-device-key".getBytes(StandardCharsets.UTF_8);
    /** Every 0xB103 frame received, oldest first. */
    public final List<byte[]> receivedFrames = Collections.synchronizedList(new ArrayList<byte[]>());

    public static DeviceNative getInstance() {
        return INSTANCE;
    }

    public BaseResult query(int type, byte[] data, int timeoutMs) {
        return handle(type, data);
    }

    public BaseResult send(int type, byte[] data, int timeoutMs) {
        return handle(type, data);
    }

    public BaseResult transmit(int type, byte[] data, int timeoutMs) {
        return handle(type, data);
    }

    private synchronized BaseResult handle(int type, byte[] data) {
        if (!connected) {
            return new BaseResult(BaseResult.NOT_CONNECTED, null);
        }
        switch (type) {
            case TYPE_STATUS:
                return new BaseResult(BaseResult.OK, null);
            case TYPE_DEVICE_INFO:
                return new BaseResult(BaseResult.OK, deviceInfo());
            case TYPE_COMMAND:
                if (data == null || data.length == 0) {
                    return new BaseResult(BaseResult.BAD_DATA, null);
                }
                receivedFrames.add(data.clone());
                return new BaseResult(BaseResult.OK, null);
            case TYPE_AUTH:
                if (data == null) {
                    return new BaseResult(BaseResult.BAD_DATA, null);
                }
                return new BaseResult(BaseResult.OK, sign(data));
            default:
                return new BaseResult(BaseResult.UNKNOWN_TYPE, null);
        }
    }

    /** battery, model byte, then serial, hardware and software version as length + UTF-8. */
    private byte[] deviceInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Math.max(0, Math.min(battery, 100)));
        out.write(modelByte);
        for (String s : new String[]{sn, hardwareVersion, softwareVersion}) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** The answer to an auth challenge: HMAC-SHA256(authKey, challenge). */
    public byte[] sign(byte[] challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(authKey, "HmacSHA256"));
            return mac.doFinal(challenge);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

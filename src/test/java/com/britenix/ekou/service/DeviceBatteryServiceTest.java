/*
 * Runs UpdateDeviceBatteryService through a device's life. Bluetooth is off and gets enabled, and
 * no device in range yields a connect-timeout event. A linked device then yields its device info
 * and is registered with Backend for the user. Releasing the link posts a disconnect and clears
 * the session's device info. Heard records the EventBus events, and device values come from the
 * DeviceNative singleton set before the link.
 */
package com.britenix.ekou.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import app.ble2.GameSessionTest;
import app.core.UserSession;
import app.state.BleDeviceConnectTimeoutEvent;

import com.google.gson.JsonObject;
import com.sevenblock.hardware_lib.device.DeviceNative;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppTest;
import standin.Backend;

public class DeviceBatteryServiceTest extends AppTest {

    /**
     * EventBus subscriber that records the two event types in arrival order; it is registered
     * before the service starts and unregistered at the end.
     */
    public static class Heard {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(BleDeviceConnectTimeoutEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(DisConnectDeviceResult event) {
            events.add(event);
        }
    }

    @Test
    public void connectReadsDeviceInfoRunsTheChallengeAndDisconnectClearsIt() {
        String userId = login("13800137001", "secret137");
        DeviceNative device = DeviceNative.getInstance();
        // Set before the link so the reading echoes them; the serial begins with 703, the model
        // Backend records.
        device.sn = "703000137001";
        device.modelByte = 0;
        device.battery = 64;
        device.softwareVersion = "2.1.0";
        GameSessionTest.freshRadio();
        // Clears sticky events, so a DeviceInfoResult left by an earlier test cannot satisfy the
        // wait below.
        EventBus.getDefault().removeAllStickyEvents();
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);

        shadowOf(GameSessionTest.adapter()).setEnabled(false);
        Robolectric.buildService(UpdateDeviceBatteryService.class).create().get();
        // Bluetooth was off: the service asks to enable it, and the system reports it on
        assertTrue(GameSessionTest.adapter().isEnabled());
        GameSessionTest.bluetoothState(BluetoothAdapter.STATE_ON);
        // no device in range: 15 s after start the connect-timeout event is posted
        advance(15_000);
        assertTrue(heard.events.get(0) instanceof BleDeviceConnectTimeoutEvent);

        BluetoothGatt gatt = GameSessionTest.linkUp(
                GameSessionTest.advertise("C8:47:8C:01:37:01", "UEKOU-MAX1", GameSessionTest.NUS));
        advance(500);
        waitUntil(() -> EventBus.getDefault().getStickyEvent(DeviceInfoResult.class) != null);
        DeviceInfoResult info = EventBus.getDefault().getStickyEvent(DeviceInfoResult.class);
        assertTrue(info.isFirstTime());
        assertEquals(64, info.getElectricityQuantity());
        assertEquals("2.1.0", UserSession.getDeviceInfo().getSoftwareVersion());

        // the first reading authenticates the device (random, 0xB105, decrypt) and registers it
        waitUntil(() -> Backend.devices(userId).has("703000137001"));
        JsonObject registered = Backend.devices(userId).getAsJsonObject("703000137001");
        assertEquals("703", registered.get("model").getAsString());
        // Backend stores the version with a V prefix: "2.1.0" becomes "V2.1.0".
        assertEquals("V2.1.0", registered.get("software").getAsString());

        GameSessionTest.release(gatt);
        // The disconnect is the last event heard, and the session then has no device info.
        assertTrue(heard.events.get(heard.events.size() - 1) instanceof DisConnectDeviceResult);
        assertNull(UserSession.getDeviceInfo());
        EventBus.getDefault().unregister(heard);
    }
}

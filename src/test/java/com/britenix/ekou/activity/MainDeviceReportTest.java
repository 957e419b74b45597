/*
 * Drives MainActivity from launch to its reaction to an empty battery. Device fields are set on
 * the DeviceNative singleton, Main is built and given its permission result, and a BLE link is
 * opened through GameSessionTest. The backend must then list the device by serial. One run of the
 * battery service's timer task with the battery at zero must end in the idle motion being written
 * to the GATT link. Destroying the controller at the end checks that the location listener
 * registered at the permission result is removed again.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import app.ble2.GameSessionTest;

import ble.motion.MotionCommandsFactory;

import com.britenix.ekou.service.UpdateDeviceBatteryService;
import com.sevenblock.hardware_lib.device.DeviceNative;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AppTest;
import standin.Backend;

public class MainDeviceReportTest extends AppTest {

    @Test
    public void mainAuthenticatesTheDeviceAndIdlesItAtBatteryZero() {
        String userId = login("13800137002", "secret137");
        DeviceNative device = DeviceNative.getInstance();
        // The serial is the key the backend's device list is looked up by below. modelByte 2 is
        // the same byte passed to MotionCommandsFactory, so the expected idle frame is built for
        // this device.
        device.sn = "705000137002";
        device.modelByte = 2;
        device.battery = 80;
        device.softwareVersion = "1.0.0";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onRequestPermissionsResult(12288,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});
        // location updates run from the permission result until Main is destroyed
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
        // Main bound the battery service; the system creates it
        assertEquals(UpdateDeviceBatteryService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        // The service is created directly so that its timerTask can be run by hand rather than on
        // its own schedule.
        UpdateDeviceBatteryService service =
                Robolectric.buildService(UpdateDeviceBatteryService.class).create().get();

        BluetoothGatt gatt = GameSessionTest.connectDevice("C8:47:8C:01:37:02", "METOME-MAX1", GameSessionTest.FF12);
        advance(500);
        waitUntil(() -> Backend.devices(userId).has("705000137002"));
        // The software version reported as "1.0.0" is expected back from the backend with a V in
        // front, as "V1.0.0".
        assertEquals("V1.0.0", Backend.devices(userId).getAsJsonObject("705000137002").get("software").getAsString());
        // Main must hold the device record before the battery is dropped to zero.
        waitUntil(() -> main.deviceInfo != null);

        // at the next reading the battery is empty: Main sends the idle motion over the link
        device.battery = 0;
        // One run of the task stands for one battery reading; the test never relies on the task's
        // timer firing.
        service.timerTask.run();
        byte[] idle = MotionCommandsFactory.create(true, (byte) 2).idleMotion();
        waitUntil(() -> Arrays.equals(idle, shadowOf(gatt).getLatestWrittenBytes()));
        GameSessionTest.release(gatt);
        // Destroying Main must unregister the location listener, which the last assertion checks.
        controller.destroy();
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }
}

/*
 * Checks the device pages against a simulated BLE link. The not-connected screen closes itself
 * once a device links up. The connected screen shows the model name, description, firmware version
 * and connected state taken from DeviceNative, and it closes as soon as the link is released.
 * Last, the product page for model "705" loads its local HTML asset.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.webkit.WebView;

import app.ble2.GameSessionTest;
import app.core.UserSession;

import com.sevenblock.hardware_lib.device.DeviceNative;
import com.sevenblock.uekou.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;

public class DevicePagesTest extends AppTest {

    @Test
    public void notConnectedClosesOnDeviceInfoConnectedShowsItAndClosesOnDisconnect() {
        login("13800137003", "secret137");
        // DeviceNative is a shared instance, so its fields are set before any page reads them;
        // they are what the connected page must show below.
        DeviceNative device = DeviceNative.getInstance();
        device.sn = "705000137003";
        device.modelByte = 2;
        device.softwareVersion = "3.2.1";
        // Clearing stored device info and sticky events keeps an earlier test's connection from
        // reaching these pages, so the not-connected page starts open.
        UserSession.clearDeviceInfo();
        EventBus.getDefault().removeAllStickyEvents();

        BleDeviceNotConnectActivity notConnected = Robolectric.buildActivity(BleDeviceNotConnectActivity.class).setup().get();
        assertFalse(notConnected.isFinishing());
        // Linking a GATT with the NUS service is what makes the waiting page finish.
        BluetoothGatt gatt = GameSessionTest.serviceLinks("C8:47:8C:01:37:03", "METOME-MAX1", GameSessionTest.NUS);
        waitUntil(notConnected::isFinishing);

        BleDeviceConnectedActivity connected = Robolectric.buildActivity(BleDeviceConnectedActivity.class).setup().get();
        List<String> texts = visibleTexts(connected.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(connected.getString(R.string.toy_model_metone_max1)));
        assertTrue(texts.contains(connected.getString(R.string.toy_model_metone_max1_description)));
        assertEquals("3.2.1", connected.firmwareVersionText.getText().toString());
        assertEquals(connected.getString(R.string.connected), connected.titleBar.getRightTextView().getText().toString());
        // Releasing the link disconnects, and the connected page has finished by the next line
        // without any wait.
        GameSessionTest.release(gatt);
        assertTrue(connected.isFinishing());

        // the product page of the model
        Intent product = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("extra.device.model", "705");
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, product).setup().get();
        assertEquals("file:///android_asset/www/product_metone_max1_detail.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}

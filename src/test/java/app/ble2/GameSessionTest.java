/*
 * Robolectric tests of the app's BLE session singleton, driven through shadowed Bluetooth objects.
 * advertise puts a named peripheral with one GATT service into the shadow scanner and feeds it to
 * running scans. linkUp waits for the session's connection attempt and fires the connected
 * callback. linkDown and release fire the disconnect and take devices out of range. The session
 * lives for the whole process while each test gets a new Application, so freshRadio clears the
 * devices and open links an earlier test left behind. It keys this on the Application it last saw.
 */
package app.ble2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.britenix.ekou.service.UpdateDeviceBatteryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.AppTest;

public class GameSessionTest extends AppTest {

    /**
     * advertise maps only this exact service string to the write and notify pair ending in 0002
     * and 0003; any other service string gets the ff03 and ff02 pair.
     */
    public static final String NUS = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String FF12 = "0000ff12-0000-1000-8000-00805f9b34fb";
    /**
     * Devices put in range since the last cleanup; freshRadio and release blank their names and
     * empty this list.
     */
    private static final List<BluetoothDevice> ADVERTISED = new ArrayList<>();
    /**
     * The Application under which freshRadio last cleaned up; a different one marks a new test, so
     * the cleanup runs once per test.
     */
    private static Object owner;
    /**
     * Notification configuration descriptor; the session is expected to write
     * ENABLE_NOTIFICATION_VALUE into it, and the first test reads that value back.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The adapter the app's session holds (the session lives as long as the process). */
    public static BluetoothAdapter adapter() {
        // Reads the session's private field by reflection, so renaming that field turns every
        // helper that uses it into an AssertionError.
        try {
            Field field = GameSession.class.getDeclaredField("bluetoothAdapter");
            field.setAccessible(true);
            return (BluetoothAdapter) field.get(GameSession.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Puts a peripheral with the advertised name and the GATT service of a profile (Nordic UART:
     * write ...0002, notify ...0003; FF12: write ff03, notify ff02) in radio range: running scans
     * hear it, later scans find it. Each connection to it gets the service.
     */
    public static BluetoothDevice advertise(String address, String name, String service) {
        // Cleans up before adding, so a device left by an earlier test never sits in the list
        // beside this one.
        freshRadio();
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        ADVERTISED.add(device);
        // Every service other than NUS gets ff03 and ff02 under its own service UUID, the
        // heart-rate one in the second test included.
        boolean nus = service.equals(NUS);
        final BluetoothGattService gattService =
                new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString(nus ? "6e400002-b5a3-f393-e0a9-e50e24dcca9e" : "0000ff03-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString(nus ? "6e400003-b5a3-f393-e0a9-e50e24dcca9e" : "0000ff02-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Without this descriptor the getDescriptor(CCCD) checks in the first test would get null.
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notify);
        // Runs for every new BluetoothGatt made to this device, so a reconnect after Bluetooth
        // comes back on finds the service again and can enable notifications on it.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(gattService);
            shadowOf(gatt).allowCharacteristicNotification(notify);
        });
        ScanResult result = new ScanResult(device, null, -50, 0L);
        // Stored in the scanner, so a scan started later, such as a rescan after a dropped link,
        // still reports the device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        // Walks a copy, so a callback that stops the scan on this result cannot change the list
        // while it is being iterated.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(1, result);
        }
        return device;
    }

    /** The battery service, created as Main's binding creates it, links the device once Bluetooth is on. */
    public static BluetoothGatt serviceLinks(String address, String name, String service) {
        // The service is created first so that it sees the Bluetooth-on broadcast that follows;
        // only then is the device advertised and linked.
        Robolectric.buildService(UpdateDeviceBatteryService.class).create().get();
        bluetoothState(BluetoothAdapter.STATE_ON);
        BluetoothGatt gatt = linkUp(advertise(address, name, service));
        advance(500);
        return gatt;
    }

    /** Waits for the session's connection attempt to the device and lets the link come up. */
    public static BluetoothGatt linkUp(BluetoothDevice device) {
        ShadowBluetoothDevice shadow = shadowOf(device);
        // All three must hold. A connection exists, and the newest one is still open, so closed
        // earlier attempts are skipped. The session has also chosen this very device rather than
        // another one in range.
        waitUntil(() -> !shadow.getBluetoothGatts().isEmpty()
                && !shadowOf(last(shadow.getBluetoothGatts())).isClosed()
                && device.getAddress().equals(GameSession.getInstance().getDeviceAddress()));
        BluetoothGatt gatt = last(shadow.getBluetoothGatts());
        // Plays the peripheral accepting the link on the newest connection.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        // Returns only once the session reports itself connected; if the session closes the link
        // instead, as it does with a device without a known profile, this wait does not succeed.
        waitUntil(() -> GameSession.getInstance().isConnected());
        return gatt;
    }

    /** A connected device of the given profile, as the app's session sees it. */
    public static BluetoothGatt connectDevice(String address, String name, String service) {
        BluetoothDevice device = advertise(address, name, service);
        // Opened after advertising, so the session's scan finds the device among the scanner's
        // stored results.
        GameSession.getInstance().open();
        return linkUp(device);
    }

    /** Start of a test: devices and a link a test before it left (it failed before its release) are gone. */
    public static void freshRadio() {
        // Identity comparison: the cleanup runs on the first call under each new Application and
        // is skipped for later calls in the same test.
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            // Switched off first, so dropping the old links below does not make the session start
            // a rescan.
            GameSession.getInstance().setAutoReconnect(false);
            for (BluetoothDevice earlier : ADVERTISED) {
                // A blank name is how a device leaves range here: its scan result stays in the
                // scanner, but the session no longer accepts it by name.
                shadowOf(earlier).setName(null);
                for (BluetoothGatt gatt : shadowOf(earlier).getBluetoothGatts()) {
                    // Only open links get a disconnect; closed ones have already been through the
                    // session.
                    if (!shadowOf(gatt).isClosed()) {
                        linkDown(gatt);
                    }
                }
            }
            ADVERTISED.clear();
        }
    }

    /** The peripheral drops the link. */
    public static void linkDown(BluetoothGatt gatt) {
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        // Runs what the session posted to the main looper, so its disconnected state is in place
        // when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** End of a test: the link drops without a rescan and the devices leave radio range. */
    public static void release(BluetoothGatt gatt) {
        // Turned off before the drop, so the session does not rescan and link up again after the
        // test ends.
        GameSession.getInstance().setAutoReconnect(false);
        linkDown(gatt);
        for (BluetoothDevice device : ADVERTISED) {
            shadowOf(device).setName(null);
        }
        ADVERTISED.clear();
    }

    /**
     * Throws on an empty list; callers use it only once a connection exists.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Throws a NullPointerException when the connection does not carry the service.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String service, String uuid) {
        return gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(uuid));
    }

    /** The system reports a Bluetooth state change (the adapter follows it). */
    public static void bluetoothState(int state) {
        // Any state other than STATE_ON, TURNING_OFF included, marks the adapter disabled before
        // the broadcast goes out.
        shadowOf(adapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast to the app's receivers before the helper
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void scansConnectsToAcceptedNameWritesAndReceivesThroughTheProfile() throws Exception {
        GameSession session = GameSession.getInstance();
        final List<String> heard = new ArrayList<>();
        // Records callbacks in order, so the list checks below also prove each event was reported
        // exactly once.
        session.setStatusListener(new BleStatusListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        });
        // a device with a name the session does not accept is passed over
        BluetoothDevice other = advertise("C8:47:8C:00:00:09", "OTHER-MAX1", NUS);
        // The other device was advertised first, so its empty connection list below shows the
        // session passed it over rather than never reaching it.
        BluetoothGatt gatt = connectDevice("C8:47:8C:00:00:01", "UEKOU-MAX1", NUS);
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        assertEquals(Arrays.asList("connected"), heard);
        BluetoothGattDescriptor cccd = characteristic(gatt, NUS, "6e400003-b5a3-f393-e0a9-e50e24dcca9e").getDescriptor(CCCD);
        // Notifications were enabled by writing the standard enable value into the notify
        // characteristic's descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());

        // Nordic UART writes 20-byte packets: the last one of 45 bytes holds 5
        byte[] data = new byte[45];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // 0 is the result expected for a successful write; the range 40 to 45 is the five-byte
        // tail.
        assertEquals(0, session.writeData(data));
        assertArrayEquals(Arrays.copyOfRange(data, 40, 45), shadowOf(gatt).getLatestWrittenBytes());

        // bytes the device notifies are delivered to the session's reader
        BluetoothGattCharacteristic notify = characteristic(gatt, NUS, "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        notify.setValue(new byte[]{7, 8, 9});
        // Calls the GATT callback directly, as the system does when the peripheral notifies.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // readBytes may hand back fewer bytes than asked for, so the poll keeps appending until
        // all three have arrived.
        waitUntil(() -> {
            received.write(session.readBytes(3));
            return received.size() == 3;
        });
        assertArrayEquals(new byte[]{7, 8, 9}, received.toByteArray());

        // Bluetooth off drops the link; on again, the session finds the device and reconnects
        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(session.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(Arrays.asList("connected", "disconnected"), heard);
        bluetoothState(BluetoothAdapter.STATE_ON);
        // The reconnect makes a new connection on the same device, and the interceptor gives that
        // connection the service again.
        linkUp(adapter().getRemoteDevice("C8:47:8C:00:00:01"));
        assertEquals(Arrays.asList("connected", "disconnected", "connected"), heard);
        // Releases the newest connection, the one the reconnect made, not the closed first one.
        release(last(shadowOf(adapter().getRemoteDevice("C8:47:8C:00:00:01")).getBluetoothGatts()));

        // the FF12 profile writes the payload in one piece
        gatt = connectDevice("C8:47:8C:00:00:02", "CUP-MAX1", FF12);
        assertEquals(0, GameSession.getInstance().writeData(data));
        // The whole 45-byte array arrives in one write, unlike the 20-byte split above.
        assertArrayEquals(data, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic(gatt, FF12, "0000ff02-0000-1000-8000-00805f9b34fb").getDescriptor(CCCD).getValue());
        release(gatt);
        assertFalse(GameSession.getInstance().isConnected());
    }

    @Test
    public void aDeviceWithoutAProfileIsLetGoAndTheGoodOneLinked() throws Exception {
        // an accepted name with only a heart-rate service is found first, a good device beside it
        BluetoothDevice heartRate =
                advertise("C8:47:8C:00:00:03", "UEKOU-MAX1", "0000180d-0000-1000-8000-00805f9b34fb");
        GameSession.getInstance().open();
        // Waits until the session has picked the heart-rate device, so the good one advertised
        // next appears while that attempt is under way.
        waitUntil(() -> heartRate.getAddress().equals(GameSession.getInstance().getDeviceAddress()));
        BluetoothDevice good = advertise("C8:47:8C:00:00:04", "UEKOU-MAX1", NUS);
        // The session's first and only connection attempt to the heart-rate device.
        BluetoothGatt wrong = shadowOf(heartRate).getBluetoothGatts().get(0);
        // it leaves range (the stand-in scanner would report it first again); no profile matches
        // its link, which is closed, and the rescan links the good one
        shadowOf(heartRate).setName(null);
        // Completing that link lets the session look for its profile on it.
        shadowOf(wrong).getGattCallback().onConnectionStateChange(wrong, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        // Finding no matching service, the session closes the link itself.
        assertTrue(shadowOf(wrong).isClosed());
        BluetoothGatt link = linkUp(good);
        // opened again while linked, the session keeps its link
        GameSession.getInstance().open();
        // Waits 300 ms of real time before checking that the link is still up.
        Thread.sleep(300);
        assertTrue(GameSession.getInstance().isConnected());
        // closed while linked (the battery service's end), the link is down
        GameSession.getInstance().setAutoReconnect(false);
        GameSession.getInstance().closeBle();
        assertFalse(GameSession.getInstance().isConnected());
        assertTrue(shadowOf(link).isClosed());
        // The link is already closed; release still sends the disconnect and clears the devices
        // for the next test.
        release(link);
    }
}

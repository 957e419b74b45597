/*
 * Plays a self-play game through GamePlaySelfActivity's JavaScript bridge while a device is linked
 * over BLE. Bridge calls become command frames on the device, and touches are written to a wave
 * file. On exit, a short game's wave is dropped after a confirm dialog. A game over one minute is
 * handed to WaveUploadService, stored in ObjectStore and reported to the backend. Private activity
 * state is reached by reflection: first the bridge's enclosing activity, then its waveFile field.
 * The GET and POST helpers are public so that other tests can reuse them.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import app.ble2.GameSessionTest;
import app.command.CommandBuilder;
import app.core.UserSession;
import app.popup.PlayMorePopup;
import app.socket.proto.TouchBatch;
import app.wave.file.TouchWaveFile;

import com.britenix.ekou.service.WaveUploadService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sevenblock.hardware_lib.device.DeviceNative;
import com.sevenblock.uekou.R;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTest;
import standin.Backend;
import standin.ObjectStore;

public class PlaySelfTest extends AppTest {

    /** GET on the backend stand-in as the user; the answer's data. */
    public static JsonObject backendGet(String userId, String path) throws Exception {
        // The request is authorized with the user's Backend token, and only the response's data
        // object is returned, so callers read fields such as total and records directly.
        HttpURLConnection http = (HttpURLConnection) new URL(Backend.baseUrl() + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + Backend.tokenFor(userId));
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** POST (form) on the backend stand-in as the user; the answer's data. */
    public static com.google.gson.JsonElement backendPost(String userId, String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(Backend.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + Backend.tokenFor(userId));
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            // Returns the data member as a plain JsonElement, which may be an object, an array or
            // a primitive.
            return JsonParser.parseReader(in).getAsJsonObject().get("data");
        }
    }

    private static GamePlaySelfActivity.JsBridge startGame(MainActivity main) {
        // The popup is created only so its play-self button can be clicked; its callback does
        // nothing.
        new PlayMorePopup(main, () -> { }).getContentView().findViewById(R.id.btn_play_self).performClick();
        // The activity Main started is taken and cast to GamePlaySelfActivity.
        GamePlaySelfActivity play = (GamePlaySelfActivity) follow(main);
        WebView web = play.findViewById(R.id.web_view);
        // The bridge is looked up under the name "android". onGameStart begins the game before any
        // gesture call is made.
        GamePlaySelfActivity.JsBridge bridge = (GamePlaySelfActivity.JsBridge) shadowOf(web).getJavascriptInterface("android");
        bridge.onGameStart();
        return bridge;
    }

    private static GamePlaySelfActivity activityOf(GamePlaySelfActivity.JsBridge bridge) throws Exception {
        // JsBridge is an inner class, so its this$0 field holds the enclosing
        // GamePlaySelfActivity.
        java.lang.reflect.Field outer = bridge.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (GamePlaySelfActivity) outer.get(bridge);
    }

    /** The recording of the game (the activity keeps it private). */
    private static TouchWaveFile waveFile(GamePlaySelfActivity.JsBridge bridge) throws Exception {
        // The private field is read on every call, so after a new game the new recording is
        // returned.
        java.lang.reflect.Field field = GamePlaySelfActivity.class.getDeclaredField("waveFile");
        field.setAccessible(true);
        return (TouchWaveFile) field.get(activityOf(bridge));
    }

    @Test
    public void gestureCallsDriveTheDeviceAndRecordTheWaveUploadedOnlyPastOneMinute() throws Exception {
        String userId = login("13800137004", "secret137");
        DeviceNative device = DeviceNative.getInstance();
        device.sn = "703000137004";
        device.modelByte = 0;
        device.battery = 90;
        // The serial's first three digits, 703, come back later as the model of the stored wave
        // record.
        BluetoothGatt gatt = GameSessionTest.serviceLinks("C8:47:8C:01:37:04", "UEKOU-MAX1", GameSessionTest.NUS);
        // The session must hold the device info before Main and the game start.
        waitUntil(() -> UserSession.getDeviceInfo() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the page's calls become command frames on the device
        GamePlaySelfActivity.JsBridge bridge = startGame(main);
        // The values 50 and 20 passed here reappear as the arguments of sequenceAt100 and
        // sequenceAt120 in the four frames awaited next, together with the init and reset
        // sequences.
        bridge.onPreGestureStart("50");
        bridge.onBurstActivated("true");
        bridge.onDeepThroatActivated("true");
        bridge.onPreSuckGestureStart("20");
        bridge.onTouchStart("[{\"identifier\":1,\"pageX\":10.5,\"pageY\":20}]");
        waitUntil(() -> RemotePlayTest.received(CommandBuilder.create().addItems(CommandBuilder.sequenceAt100(50)).encode(), 0)
                && RemotePlayTest.received(CommandBuilder.create().addItems(CommandBuilder.initSequence()).encode(), 0)
                && RemotePlayTest.received(CommandBuilder.create().addItems(CommandBuilder.resetSequence()).encode(), 0)
                && RemotePlayTest.received(CommandBuilder.create().addItems(CommandBuilder.sequenceAt120(20)).encode(), 0));
        // the touch is in the wave file: type-code header, then a length-prefixed touch batch
        TouchWaveFile wave = waveFile(bridge);
        // The file is read while the game is still running, so the touch has already been written
        // to disk.
        byte[] bytes = Files.readAllBytes(Paths.get(wave.getPath()));
        assertEquals("9A13003F00000001", app.util.HexUtil.toHex(Arrays.copyOf(bytes, 8)).toUpperCase());
        // Bytes 8 and 9 hold the batch length, high byte first. For example, 0x00 and 0x0C give a
        // length of 12, so the batch occupies bytes 10 to 21.
        TouchBatch batch = TouchBatch.parseFrom(Arrays.copyOfRange(bytes, 10, 10 + ((bytes[8] & 0xff) << 8 | (bytes[9] & 0xff))));
        // The touch start is recorded with type 3 and keeps the fractional x of 10.5.
        assertEquals(3, batch.getType());
        assertEquals(10.5f, batch.getPointsList().get(0).getX(), 0f);

        // under a minute: the confirm dialog drops the wave
        GamePlaySelfActivity play = activityOf(bridge);
        // With a recording under a minute, exit shows a confirm dialog. Confirming finishes the
        // activity without starting any service, so nothing is uploaded.
        bridge.onGameExit("2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertTrue(play.isFinishing());
        assertNull(shadowOf(play).getNextStartedService());

        // past a minute: the wave goes to the OSS store, then to the backend
        bridge = startGame(main);
        bridge.onTouchStart("[{\"identifier\":2,\"pageX\":1,\"pageY\":2}]");
        wave = waveFile(bridge);
        // Setting totalMillis to 61 000 puts the recording past one minute without a real minute
        // of play; the touch end that follows is still recorded.
        wave.totalMillis = 61_000;
        bridge.onTouchEnd("[{\"identifier\":2,\"pageX\":1,\"pageY\":2}]");
        play = activityOf(bridge);
        // The path is kept before exit because the upload deletes the file.
        String path = wave.getPath();
        // The "3" passed on exit comes back as the stored record's tag.
        bridge.onGameExit("3");
        assertTrue(play.isFinishing());
        Intent upload = shadowOf(play).getNextStartedService();
        assertEquals(WaveUploadService.class.getName(), upload.getComponent().getClassName());
        // Keys listed before the upload let the test prove that the stored ossPath is a new
        // object.
        List<String> before = ObjectStore.keys();
        // The upload runs with the very Intent the game started, so the service gets the same file
        // name extra.
        Robolectric.buildService(WaveUploadService.class, upload).create().startCommand(0, 1);
        waitUntil(() -> backendGet(userId, "system/play/wave/" + userId).get("total").getAsInt() == 1);
        JsonObject stored = backendGet(userId, "system/play/wave/" + userId).getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals(3, stored.get("tag").getAsInt());
        assertEquals("703", stored.get("model").getAsString());
        assertFalse(before.contains(stored.get("ossPath").getAsString()));
        assertNotNull(ObjectStore.get(stored.get("ossPath").getAsString()));
        // Once the wave has been reported, its file is gone.
        assertFalse(new java.io.File(path).exists());
        // the next game on the device records into its file again
        assertTrue(new java.io.File(waveFile(startGame(main)).getPath()).exists());

        // two uploads in a row: the first report's answer leaves the second file to its upload
        java.io.File first = java.io.File.createTempFile("wave", ".bin");
        java.io.File second = java.io.File.createTempFile("wave", ".bin");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2});
        ServiceController<WaveUploadService> service = Robolectric.buildService(WaveUploadService.class).create();
        service.withIntent(new Intent(upload).putExtra("EXTRA_WAVE_FILE_NAME", first.getPath())).startCommand(0, 1);
        waitUntil(() -> !first.exists());
        // During this pause, the answer to the first report is queued on the main looper.
        Thread.sleep(500); // the first report's answer waits on the main looper
        // looked at on the main looper right after that answer, before the second upload's own
        // delete can be queued there
        boolean[] keptAfterFirstAnswer = {false};
        // This check is queued behind that answer, so it sees the second file as the answer left
        // it. The file must still exist, meaning the first answer did not delete the file of the
        // next upload.
        new Handler(Looper.getMainLooper()).post(() -> keptAfterFirstAnswer[0] = second.exists());
        service.withIntent(new Intent(upload).putExtra("EXTRA_WAVE_FILE_NAME", second.getPath())).startCommand(0, 2);
        // The assertion relies on the posted check having run on the main looper while the second
        // start command was handled.
        assertTrue(keptAfterFirstAnswer[0]);
        // A total of 3 counts the game's wave plus the two temp files.
        waitUntil(() -> backendGet(userId, "system/play/wave/" + userId).get("total").getAsInt() == 3);
        GameSessionTest.release(gatt);
    }
}

/*
 * Plays a published wave on a connected device. A recorded wave file is put into ObjectStore and
 * registered for another user, and the device is linked over a simulated GATT connection. Tapping
 * play on a wave of the device's model reports the play, then opens the playback screen, which
 * sends command sequences until it locks the device and closes. A wave of another model is refused
 * without starting anything. Device values are set on the DeviceNative singleton before the link,
 * and the link is released at the end.
 */
package com.britenix.ekou.activity;

import static com.britenix.ekou.activity.PlaySelfTest.backendGet;
import static com.britenix.ekou.activity.PlaySelfTest.backendPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.webkit.WebView;

import app.ble2.GameSessionTest;
import app.command.CommandBuilder;
import app.core.UserSession;
import app.wave.file.TimedWaveFile;

import com.sevenblock.hardware_lib.device.DeviceNative;
import com.sevenblock.uekou.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;
import standin.Backend;
import standin.ObjectStore;

public class WavePlaybackTest extends AppTest {

    @Test
    public void aRecordedGestureWaveIsFetchedAndDrivesTheDevice() throws Exception {
        String me = login("13800137007", "secret137");
        String other = Backend.addUser(86, "13800137107", "secret137", "Other");
        // Set before the link, so the reading taken on connect carries them. The serial begins
        // with 705, the model of the wave that is played.
        DeviceNative device = DeviceNative.getInstance();
        device.sn = "705000137007";
        device.modelByte = 2;
        device.battery = 70;
        BluetoothGatt gatt = GameSessionTest.serviceLinks("C8:47:8C:01:37:07", "METOME-MAX1", GameSessionTest.NUS);
        // The connect reading reaches UserSession asynchronously; play needs it to compare models.
        waitUntil(() -> UserSession.getDeviceInfo() != null);

        // a wave recorded on a 705 (the page's pre-gesture at 30, then a burst), in the OSS store
        TimedWaveFile recording = new TimedWaveFile();
        recording.open(RuntimeEnvironment.getApplication(), "recorded");
        recording.startGesture(30);
        recording.startBurst(true);
        String path = recording.getPath();
        recording.close();
        ObjectStore.put("waves/recorded", Files.readAllBytes(Paths.get(path)));
        String waveId = backendPost(other, "system/play/wave", "ossPath=waves/recorded&waveData=00&tag=1&duration=2&model=705")
                .getAsJsonObject().get("userWaveId").getAsString();
        backendPost(other, "system/play/wave/publish", "userWaveId=" + waveId);
        // A second published wave, model 703, is newer, so it is shown at index 0 and the recorded
        // wave at index 1.
        String oldWave = backendPost(other, "system/play/wave", "ossPath=waves/old&waveData=00&tag=1&duration=2&model=703")
                .getAsJsonObject().get("userWaveId").getAsString();
        backendPost(other, "system/play/wave/publish", "userWaveId=" + oldWave);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWaveActivity.class)
                .putExtra("extra.user_id", other).putExtra("extra.user_nickname", "Other");
        UserWaveActivity list = Robolectric.buildActivity(UserWaveActivity.class, intent).setup().get();
        waitUntil(() -> list.waveData.getData().size() == 2);
        while (shadowOf(list).getNextStartedActivity() != null) {
            // MainActivity, started by the login
        }
        // a wave of another model is not played on this device
        list.waveItemListener.onPlay(0);
        advance(500);
        // Half a second of looper time and no screen was started for the 703 wave.
        assertNull(shadowOf(list).getNextStartedActivity());

        list.waveItemListener.onPlay(1);
        // peek leaves the intent queued for follow below.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // the play is reported (its request runs beside the download)
        waitUntil(() -> backendGet(me, "system/play/wave/rank").toString().contains("\"playCount\":1"));
        // Only the played wave has a playCount of 1; every other ranked wave has 0.
        for (com.google.gson.JsonElement rank : backendGet(me, "system/play/wave/rank").getAsJsonArray("records")) {
            String id = rank.getAsJsonObject().get("userWaveId").getAsString();
            assertEquals(id.equals(waveId) ? 1 : 0, rank.getAsJsonObject().get("playCount").getAsInt());
        }
        GamePlaybackActivity playback = (GamePlaybackActivity) follow(list);
        WebView web = playback.findViewById(R.id.web_view);
        // The web view's client is told directly that the page finished, which is what lets the
        // playback start here.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/www/web-mobile/index.html?viewid=7");
        // sequenceAt100(30) matches the gesture at 30 in the file; it and the init sequence must
        // both reach the device.
        waitUntil(() -> RemotePlayTest.received(CommandBuilder.create().addItems(CommandBuilder.sequenceAt100(30)).encode(), 0)
                && RemotePlayTest.received(CommandBuilder.create().addItems(CommandBuilder.initSequence()).encode(), 0));
        // at the end of the file the device is locked idle and the screen closes
        waitUntil(() -> RemotePlayTest.received(CommandBuilder.create().addItems(CommandBuilder.lockSequence()).encode(), 0)
                && playback.isFinishing());
        // Releases the link so later tests start without a connected device.
        GameSessionTest.release(gatt);
    }
}

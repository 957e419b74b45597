/*
 * Drives the remote-play screen GameHyperLinksPlayerActivity from end to end. The path runs from
 * an invitation over IM signaling, through the page's bridge opening a channel on GameChannel, to
 * a controller's gesture frames reaching both the page and the Bluetooth device. A game exit then
 * returns a result that Main uploads. setUp, shared with RemoteGameResultTest, starts Main and
 * connects the device once per Application, then registers an Invitations listener under the
 * peer's login. releaseDevice must run after every test so the next Application finds an idle
 * session and no Main.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.webkit.WebView;

import app.ble2.GameSessionTest;
import app.command.CommandBuilder;
import app.core.UserSession;
import app.finding.BaseGameFragment;
import app.game.InviteSignalingTest;
import app.invite.event.InviteeRejectedEvent;
import app.socket.proto.GestureEvent;

import com.britenix.ekou.service.UpdateDeviceBatteryService;
import com.britenix.ekou.websocket.proto.GameProtoMsg;
import com.google.gson.JsonObject;
import com.sevenblock.hardware_lib.device.DeviceNative;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;
import standin.Backend;
import standin.GameChannel;

public class RemotePlayTest extends AppTest {

    /** The invitations the peer's phone receives. */
    public static class Invitations extends V2TIMSignalingListener {
        public String id;
        public String data;

        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> invitees, String data) {
            this.id = inviteID;
            this.data = data;
        }
    }

    public static String me;
    static BluetoothGatt gatt;
    static android.app.Application application;

    /** Main with a connected device, the peer known to the IM and listening for invitations. */
    public static Invitations setUp(String mobile, String peer) {
        // Main, the battery service and the device are set up only once per Application; a
        // repeated call in the same test only registers another listener.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            me = Backend.loveId(InviteSignalingTest.startMain(mobile));
            Robolectric.buildService(UpdateDeviceBatteryService.class).create();
            // The last three address bytes come from the mobile number's digits from index 5 on,
            // so each test's number gives its own device address, for example ...13:90:01 for a
            // number ending in 139001. The number needs at least nine characters.
            gatt = GameSessionTest.connectDevice("C8:47:8C:" + mobile.substring(5, 7) + ":" + mobile.substring(7, 9) + ":"
                    + mobile.substring(9), "UEKOU-MAX1", GameSessionTest.NUS);
            // Each poll advances the clock 100 ms until UserSession holds device info, then 500 ms
            // more pass before the test goes on.
            waitUntil(() -> { advance(100); return UserSession.getDeviceInfo() != null; });
            advance(500);
        }
        Invitations invitations = new Invitations();
        // The listener is added under the peer's login, and the IM is then logged back in as this
        // user, so the app's invitations go out as me and reach the peer's listener.
        V2TIMManager.getInstance().login(peer, "sig", null);
        V2TIMManager.getSignalingManager().addSignalingListener(invitations);
        V2TIMManager.getInstance().login(me, "sig", null);
        return invitations;
    }

    /** End of a test: the device leaves radio range. */
    public static void releaseDevice() {
        // gatt is null when no device was connected in this test, or when it was already released.
        if (gatt != null) {
            GameSessionTest.release(gatt);
            // the process ends with the test: the session starts idle in the next one
            app.ble2.GameSession.getInstance().closeBle();
            app.ble2.GameSession.getInstance().setState(0); // idle
            gatt = null;
        }
        // Clearing this makes the next setUp start Main and connect the device again.
        application = null;
        new InviteSignalingTest().stopMain();
    }

    @After
    public void leave() {
        releaseDevice();
    }

    /** The toy's idle frame. */
    static final byte[] IDLE = CommandBuilder.create().addItems(CommandBuilder.lockSequence()).encode();

    /** Whether the device received the frame after its first `from` frames. */
    static boolean received(byte[] frame, int from) {
        // The scan runs on a copy taken at one moment while frames may keep arriving. from is a
        // count taken before the action, so only later frames are checked: with from 10 and 12
        // frames, indices 10 and 11.
        List<byte[]> frames = new ArrayList<>(DeviceNative.getInstance().receivedFrames);
        return frames.subList(from, frames.size()).stream().anyMatch(f -> Arrays.equals(f, frame));
    }

    /** The other side, joined to the channel at url (GameChannel.urlFor: its web page). */
    static WebSocketClient join(String url) throws Exception {
        // Every callback ignores its input; the client exists only to join the channel, send
        // frames and close.
        WebSocketClient page = new WebSocketClient(new URI(url)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // connectBlocking reports whether the handshake completed, so a refused join fails the
        // test here.
        assertTrue(page.connectBlocking());
        return page;
    }

    /** The game the backend holds for the channel, if any. */
    static JsonObject game(String channelId) {
        for (JsonObject game : Backend.games()) {
            if (channelId.equals(game.get("channelId").getAsString())) {
                return game;
            }
        }
        return null;
    }

    static GameHyperLinksPlayerActivity invite(String peer) {
        // The extra names the peer to invite. The alone test builds the screen without it.
        Intent intent = new Intent().putExtra("extra.controller.id", peer);
        return Robolectric.buildActivity(GameHyperLinksPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void acceptedInvitationPlaysTheGameOverTheChannelAndReturnsTheResult() throws Exception {
        Invitations peer = setUp("13800139001", "peer-9");
        GameHyperLinksPlayerActivity player = invite("peer-9");
        // The invitation's data must carry this screen's channel id and the connected device's
        // serial number.
        waitUntil(() -> peer.id != null);
        String channelId = player.channelId;
        assertTrue(peer.data, peer.data.contains("\"channelId\":\"" + channelId + "\""));
        assertTrue(peer.data, peer.data.contains("\"deviceSn\":\"" + DeviceNative.getInstance().sn + "\""));

        // The accept must be sent as the peer, so the IM is logged in as the peer for that call
        // and then back as this user.
        V2TIMManager.getInstance().login("peer-9", "sig", null);
        V2TIMManager.getSignalingManager().accept(peer.id, peer.data, null);
        V2TIMManager.getInstance().login(me, "sig", null);
        waitUntil(() -> player.currentFragment == player.playingFragment);
        WebView page = player.playingFragment.getView().findViewById(R.id.webview_link);
        String url = shadowOf(page).getLastLoadedUrl();
        // The playing page is a bundled asset, and its query carries viewid 4 and the channel id.
        assertTrue(url, url.startsWith("file:///android_asset/www/web-mobile/index.html?viewid=4&channelId=" + channelId));

        // the page opens the channel and starts; device info goes to the page
        BaseGameFragment.JsBridge bridge = (BaseGameFragment.JsBridge) shadowOf(page).getJavascriptInterface("android");
        // After openWS the channel must hold exactly one client, the phone, before the game
        // starts.
        bridge.openWS("");
        waitUntil(() -> GameChannel.clients(channelId) == 1);
        bridge.onGameStart();
        // Starting the game pushes the device battery to the page through a javascript: URL.
        waitUntil(() -> ("javascript:onDeviceBattery('" + DeviceNative.getInstance().battery + "')")
                .equals(shadowOf(page).getLastLoadedUrl()));

        // the controller's gesture frame goes to the page and to the device
        WebSocketClient controller = join(GameChannel.urlFor(channelId));
        // The device's frame count is taken before the gesture, so received only looks at frames
        // sent after it.
        int frames = DeviceNative.getInstance().receivedFrames.size();
        // A protobuf message with command GESTURE, text "start" and gesture value 3, sent as the
        // controller would send it.
        byte[] gesture = GameProtoMsg.Msg.newBuilder().setCmd(GameProtoMsg.CMD.GESTURE).setText("start")
                .setGesture(GestureEvent.newBuilder().setValue(3).build()).build().toByteArray();
        controller.send(gesture);
        // The page gets the frame in hex, through either evaluateJavascript or loadUrl, so both
        // are accepted.
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(app.util.HexUtil.toHex(gesture))
                || String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(app.util.HexUtil.toHex(gesture)));
        // a gesture drives the device as the same gesture does in play alone
        waitUntil(() -> received(CommandBuilder.create().addItems(CommandBuilder.sequenceAt100(3)).encode(), frames));

        // the controller leaves: the toy goes idle; while playing the screen stays for the page's exit
        int beforeRemove = DeviceNative.getInstance().receivedFrames.size();
        controller.closeBlocking();
        waitUntil(() -> received(IDLE, beforeRemove));
        // While a game is in play, the controller leaving does not finish the screen; the page's
        // exit does. The alone test shows the other case.
        assertFalse(player.isFinishing());

        // game exit returns the result, and Main uploads the game
        bridge.onGameExit("{\"isPlayer\":true,\"channelId\":\"" + channelId + "\",\"heartIndex\":12,\"score\":33,\"playTime\":75400}");
        assertTrue(player.isFinishing());
        assertEquals(1000, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(1, result.getIntExtra("extra.game.end.status", 0));
        assertEquals(75, result.getIntExtra("extra.game.duration", 0));
        // The upload happens after the screen finishes, so the test waits until Backend holds the
        // game for this channel.
        waitUntil(() -> game(channelId) != null);
        JsonObject game = game(channelId);
        assertEquals(me, game.get("playerLoveId").getAsString());
        assertEquals("peer-9", game.get("controllerLoveId").getAsString());
        assertEquals(12, game.get("heartIndex").getAsInt());
        assertEquals(33, game.get("score").getAsInt());
    }

    @Test
    public void aloneTheChannelsRemoveFrameClosesTheScreen() throws Exception {
        setUp("13800139003", "peer-3");
        GameHyperLinksPlayerActivity host = Robolectric.buildActivity(GameHyperLinksPlayerActivity.class).setup().get();
        // The bridge is read only after the page has loaded.
        waitUntil(() -> host.playingFragment.pageLoaded);
        WebView page = host.playingFragment.getView().findViewById(R.id.webview_link);
        ((BaseGameFragment.JsBridge) shadowOf(page).getJavascriptInterface("android")).openWS("");
        waitUntil(() -> GameChannel.clients(host.channelId) == 1);
        int frames = DeviceNative.getInstance().receivedFrames.size();
        WebSocketClient web = join(GameChannel.urlFor(host.channelId));
        web.closeBlocking();
        waitUntil(() -> received(IDLE, frames) && host.isFinishing());
    }
}

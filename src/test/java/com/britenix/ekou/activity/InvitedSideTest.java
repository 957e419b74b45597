/*
 * Plays the invited side. With the main screen running, peer-40 signals an invitation carrying the
 * game type, channel chan40 and a device serial, and the app starts
 * GameHyperLinksControllerActivity. Accepting it shows the info fragment, whose WebView loads the
 * controller page for the channel. The test then checks the page's navigation, mixed-content and
 * certificate handling, opens the game socket through the JS bridge, and waits for a player's
 * protobuf frame to reach the page as hex before exiting through the bridge. A last case leaves an
 * invitation from an unknown user on the waiting screen.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.core.UserSession;
import app.finding.BaseGameFragment;
import app.game.GameInviteManager;
import app.game.InviteSignalingTest;
import app.util.HexUtil;

import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.websocket.proto.GameProtoMsg;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppTest;
import standin.Backend;
import standin.GameChannel;

public class InvitedSideTest extends AppTest {

    @After
    public void leave() {
        new InviteSignalingTest().stopMain();
    }

    @Test
    public void acceptingAnInvitationOpensTheControllerPageOnTheChannel() throws Exception {
        // startMain returns the user id, and Backend.loveId gives the id the invitation is
        // addressed to.
        String me = Backend.loveId(InviteSignalingTest.startMain("13800139040"));
        // the own avatar changed (as the profile editor pushes it)
        UserProfileBean profile = UserSession.getProfile();
        profile.setAvatar("https://oss.example/avatar40.png");
        GameInviteManager.getInstance().updateSelfProfile(profile);
        String data = "{\"gameType\":\"1001\",\"version\":1,\"channelId\":\"chan40\",\"deviceSn\":\"703000000040\"}";
        V2TIMManager.getInstance().login("peer-40", "sig", null);
        V2TIMUserFullInfo nick = new V2TIMUserFullInfo();
        nick.setNickname("Player Forty");
        V2TIMManager.getInstance().setSelfInfo(nick, null);
        // Sent as peer-40 with a 30-second timeout; the test user then logs back in so the app
        // receives it.
        V2TIMManager.getSignalingManager().invite(me, data, true, null, 30, null);
        V2TIMManager.getInstance().login(me, "sig", null);

        // waitForController skips other started activities and checks that the inviter is peer-40.
        GameHyperLinksControllerActivity invited = (GameHyperLinksControllerActivity) Robolectric
                .buildActivity(GameHyperLinksControllerActivity.class, waitForController()).setup().get();
        // The waiting screen shows the inviter's IM nickname once it has been fetched.
        waitUntil(() -> visibleTexts(invited.waitingFragment.getView()).contains("Player Forty"));
        assertTrue(!invited.isFinishing());
        invited.waitingFragment.getView().findViewById(R.id.btn_accept).performClick();
        // Accepting switches to the info fragment asynchronously.
        waitUntil(() -> invited.currentFragment == invited.infoFragment);

        WebView page = invited.infoFragment.getView().findViewById(R.id.webview_link);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .startsWith("file:///android_asset/www/web-mobile/index.html?viewid=5&channelId=chan40"));
        // the page that holds the bridge loads no other site, no insecure content, nothing past a certificate error
        String loaded = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/");
        assertEquals(loaded, shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        boolean[] proceeded = {false};
        // The handler only records a call to proceed. Confirming the dialog that appears and
        // letting posted work run must still leave proceed uncalled.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
            @Override public void cancel() { }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        assertFalse(proceeded[0]);

        BaseGameFragment.JsBridge bridge = (BaseGameFragment.JsBridge) shadowOf(page).getJavascriptInterface("android");
        // An empty argument is enough to open the socket for this page's channel, shown by exactly
        // one client on chan40.
        bridge.openWS("");
        waitUntil(() -> GameChannel.clients("chan40") == 1);

        // the player's frame reaches the controller page
        WebSocketClient player = RemotePlayTest.join(GameChannel.baseUrl() + "?type=app&channelId=chan40");
        // A serialised TEXT message; the page may receive its hex through evaluated JavaScript or
        // a loaded URL, so both are checked.
        byte[] frame = GameProtoMsg.Msg.newBuilder().setCmd(GameProtoMsg.CMD.TEXT).setText("hello").build().toByteArray();
        player.send(frame);
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(HexUtil.toHex(frame))
                || String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(HexUtil.toHex(frame)));
        // Closing blocks until the socket is shut, so the client does not outlive the test.
        player.closeBlocking();

        bridge.onGameExit("{}");
        // onGameExit has finished the activity by the time it returns.
        assertTrue(invited.isFinishing());

        // an invitation from a user the IM does not know waits without a name
        android.content.Intent unknown = new android.content.Intent().putExtra("signaling_invite_id", "inv-41")
                .putExtra("signaling_inviter_love_id", "nobody-41").putExtra("signaling_data", data);
        GameHyperLinksControllerActivity waiting = Robolectric.buildActivity(GameHyperLinksControllerActivity.class, unknown).setup().get();
        // After a second of test time the screen is still waiting; a failed name lookup neither
        // closes it nor moves it on.
        advance(1000);
        assertEquals(waiting.waitingFragment, waiting.currentFragment);
    }

    /**
     * Each waitForStart returns the next started activity; intents for other activities are
     * skipped until the controller's appears.
     */
    static android.content.Intent waitForController() {
        android.content.Intent next = InviteSignalingTest.waitForStart();
        while (!next.getComponent().getClassName().equals(GameHyperLinksControllerActivity.class.getName())) {
            next = InviteSignalingTest.waitForStart();
        }
        assertEquals("peer-40", next.getStringExtra("signaling_inviter_love_id"));
        return next;
    }
}

/*
 * Drives the chat screen with another user through the V2TIM SDK and Backend: sending and
 * receiving text, opening the peer's profile from a message, report, block and unblock from the
 * more sheet, the invite action without a device, and a game-result message with its conversation
 * summary. The SDK has one current user, so the test logs in as the peer to send and then back in
 * as itself. The HTTP helpers reach Backend as a given user. The view helpers list message texts,
 * click buttons by label and lay out a view so its rows can be read.
 */
package com.britenix.ekou.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import app.action.AppHelper;
import app.game.InviteSignalingTest;
import app.game.message.GameIntents;
import app.popup.ChatMoreActionPopup;
import app.popup.DeviceNotConnectPopup;
import app.popup.SimpleConfirmPopup;

import com.britenix.ekou.activity.UserAccusationActivity;
import com.britenix.ekou.activity.UserProfileActivity;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.TUIConversationControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.Backend;

public class ChatTest extends AppTest {

    /** The backend's answer code to a request the user makes (form body), as the user's own phone would. */
    public static int asUser(String userId, String method, String path, String form) throws Exception {
        // Returns only the code field of the answer; an answer without one throws.
        return call(userId, method, path, form).get("code").getAsInt();
    }

    /** The backend's whole answer to the user's request. */
    public static com.google.gson.JsonObject call(String userId, String method, String path, String form) throws Exception {
        // The path is appended to the base URL as is, and the bearer token is the user's. A body
        // is always written, even an empty form.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + Backend.tokenFor(userId));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For an HTTP error status getInputStream throws instead of giving the body, and the body
        // must be a JSON object for the parse below.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject();
    }

    /**
     * The latest popup may already be dismissed, so callers check isShowing or its type.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Gives the view an exact 1080 by 1920 size and position; without a layout pass the message
     * list's rows may not be in the tree for visibleTexts to read.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @After
    public void leave() {
        // Stops the main screen that startMain opened, after every test, even a failed one.
        new InviteSignalingTest().stopMain();
    }

    @Test
    public void chatWithAPeerSendsReceivesShowsTheProfileBlocksAndRendersGameMessages() throws Exception {
        // startMain returns the backend user id; loveId gives the IM id that the SDK and the chat
        // use.
        String myId = InviteSignalingTest.startMain("13800139060");
        String me = Backend.loveId(myId);
        String peerId = Backend.addUser(86, "13800139061", "secret12", "Chat Peer");
        String peer = Backend.loveId(peerId);
        asUser(peerId, "POST", "system/user/height", "height=175");
        V2TIMManager.getInstance().login(peer, "sig", null);
        // The own login comes last, so the chat runs as this user.
        V2TIMManager.getInstance().login(me, "sig", null);

        AppHelper.openChatWith(InviteSignalingTest.main, peer, "Chat Peer");
        Intent opened = InviteSignalingTest.waitForStart();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertTrue(visibleTexts(layout.getTitleBar()).contains("Chat Peer"));
        // The subtitle shows the peer's height, 175, only after the profile fetch returns.
        waitUntil(() -> layout.getTitleBar().getMiddleSubTitle().getText().toString().contains("175"));

        // out and in
        layout.getInputLayout().getInputText().setText("hello peer");
        clickButton(layout.getInputLayout(), "Send");
        // The peer sends to this user and the SDK is switched back; both texts must then be in the
        // list.
        V2TIMManager.getInstance().login(peer, "sig", null);
        V2TIMManager.getMessageManager().sendMessage(
                V2TIMManager.getMessageManager().createTextMessage("hello me"), me, null, 0, false, null, null);
        V2TIMManager.getInstance().login(me, "sig", null);
        waitUntil(() -> texts(layout.getMessageLayout().getMessages()).contains("hello me")
                && texts(layout.getMessageLayout().getMessages()).contains("hello peer"));

        // a tap on the peer's message opens the profile
        List<MessageInfo> messages = layout.getMessageLayout().getMessages();
        // texts(messages) runs parallel to messages, so indexOf finds the peer's message. The
        // profile it opens carries the IM id in extra.user_love_id.
        MessageInfo fromPeer = messages.get(texts(messages).indexOf("hello me"));
        layout.getMessageLayout().getOnItemClickListener().onUserIconClick(layout, 1, fromPeer);
        Intent profile = InviteSignalingTest.waitForStart();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(peer, profile.getStringExtra("extra.user_love_id"));

        // the more sheet: report, block (IM and backend), unblock
        ((android.view.ViewGroup) layout.getTitleBar()).getChildAt(2).performClick();
        // Child 2 of the title bar is the more button, and the sheet shows asynchronously.
        waitUntil(() -> popup() instanceof ChatMoreActionPopup && popup().isShowing());
        ChatMoreActionPopup more = (ChatMoreActionPopup) popup();
        more.accusationButton.performClick();
        Intent report = InviteSignalingTest.waitForStart();
        assertEquals(UserAccusationActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(peer, report.getStringExtra("extra.accusation_user_id"));
        // The label reads add_blacklist only after the sheet has learned the current block state.
        waitUntil(() -> chat.getString(R.string.add_blacklist).equals(more.blacklistButton.getText().toString()));
        more.blacklistButton.performClick();
        waitUntil(() -> popup() instanceof SimpleConfirmPopup);
        ((SimpleConfirmPopup) popup()).confirmButton.performClick();
        waitUntil(() -> chat.getString(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()));
        V2TIMManager.getInstance().login(peer, "sig", null);
        // While the peer is blocked the SDK returns null for the peer's send; after unblocking it
        // returns a value.
        assertTrue(V2TIMManager.getMessageManager().sendMessage(
                V2TIMManager.getMessageManager().createTextMessage("blocked?"), me, null, 0, false, null, null) == null);
        V2TIMManager.getInstance().login(me, "sig", null);
        // Each poll is a real follow request from the peer; it gets a non-zero code while the
        // block holds on Backend too.
        waitUntil(() -> asUser(peerId, "POST", "system/user/follow/" + myId, "") != 0);
        Thread.sleep(600); // the more button drops taps within 500 ms (wall clock)
        ((android.view.ViewGroup) layout.getTitleBar()).getChildAt(2).performClick();
        // A new sheet instance whose blacklisted flag is set; its button unblocks with no confirm
        // step and dismisses the sheet.
        waitUntil(() -> popup() != more && popup() instanceof ChatMoreActionPopup && ((ChatMoreActionPopup) popup()).blacklisted);
        ChatMoreActionPopup unblock = (ChatMoreActionPopup) popup();
        unblock.blacklistButton.performClick();
        waitUntil(() -> !unblock.isShowing());
        waitUntil(() -> asUser(peerId, "POST", "system/user/follow/" + myId, "") == 0);
        V2TIMManager.getInstance().login(peer, "sig", null);
        assertTrue(V2TIMManager.getMessageManager().sendMessage(
                V2TIMManager.getMessageManager().createTextMessage("not blocked"), me, null, 0, false, null, null) != null);
        V2TIMManager.getInstance().login(me, "sig", null);

        // the invite action without a device: the not-connected popup
        clickButton(layout.getInputLayout(), chat.getString(R.string.invite_controll_me));
        // With no device connected the invite action shows the not-connected popup at once.
        assertTrue(popup() instanceof DeviceNotConnectPopup && popup().isShowing());

        // the peer rejected a game started from the chat: a game message with its status and summary
        waitUntil(() -> texts(layout.getMessageLayout().getMessages()).contains("not blocked"));
        int count = layout.getMessageLayout().getMessages().size();
        // The result the chat gets back from a game adds exactly one message.
        chat.onActivityResult(0x2000, 1000, GameIntents.createEndStatusIntent(3));
        waitUntil(() -> layout.getMessageLayout().getMessages().size() == count + 1);
        // Lays out again on every try, since the new row may appear only after a layout pass.
        waitUntil(() -> {
            layOut(layout.getMessageLayout());
            return visibleTexts(layout.getMessageLayout()).contains(chat.getString(R.string.has_reject_by_peer));
        });
        MessageInfo game = layout.getMessageLayout().getMessages().get(layout.getMessageLayout().getMessages().size() - 1);
        CharSequence summary = null;
        // Keeps the first non-null display string among the registered listeners; the later ones
        // are still called but ignored.
        for (TUIConversationControllerListener l : TUIKitListenerManager.getInstance().getTUIConversationListeners()) {
            summary = summary != null ? summary : l.getConversationDisplayString(game);
        }
        assertEquals(chat.getString(R.string.uekou_game), String.valueOf(summary));
    }

    /**
     * String.valueOf turns a null extra into "null". The list has the same order and size as
     * messages, so indexes match.
     */
    static List<String> texts(List<MessageInfo> messages) {
        List<String> texts = new java.util.ArrayList<>();
        for (MessageInfo m : messages) {
            texts.add(String.valueOf(m.getExtra()));
        }
        return texts;
    }

    /**
     * Depth-first search; return only ends the current call, so every Button with that label in
     * the tree is clicked.
     */
    static void clickButton(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickButton(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}

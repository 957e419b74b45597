/*
 * Checks the host side of a remote play. The test user and a peer nicknamed "Friend Twenty" become
 * IM friends, and the player activity then opens as host. It creates a channel, lists that friend,
 * loads the play page for the channel with the "android" bridge attached, and copying the share
 * link puts the channel's URL on the clipboard and moves to the invite screen.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.GameChannel;

public class HostShareTest extends AppTest {

    @After
    public void leave() {
        // Pairs with RemotePlayTest.setUp and runs after every test, even a failed one.
        RemotePlayTest.releaseDevice();
    }

    @Test
    public void hostSeesFriendsSharesThePlayLinkAndThePlayStarts() {
        RemotePlayTest.setUp("13800139020", "peer-20");
        // The IM client is shared: logging in as the peer sets the peer's own nickname, and
        // logging back in as the test user makes the friend request come from that user.
        V2TIMManager.getInstance().login("peer-20", "sig", null);
        V2TIMUserFullInfo nick = new V2TIMUserFullInfo();
        nick.setNickname("Friend Twenty");
        V2TIMManager.getInstance().setSelfInfo(nick, null);
        V2TIMManager.getInstance().login(RemotePlayTest.me, "sig", null);
        V2TIMManager.getFriendshipManager().addFriend(new V2TIMFriendAddApplication("peer-20"), null);

        GameHyperLinksPlayerActivity host = Robolectric.buildActivity(GameHyperLinksPlayerActivity.class).setup().get();
        assertTrue(host.isHost);
        // Both the channel and the friend list arrive asynchronously; exactly one friend is
        // expected.
        waitUntil(() -> host.channelId != null && host.friendSelectFragment.friendAdapter.getItemCount() == 1);
        assertEquals(host.friendSelectFragment, host.currentFragment);
        // Measuring and laying out the list at 1080 by 1920 makes it bind its rows, so the
        // friend's nickname becomes a visible text.
        host.friendSelectFragment.friendList.measure(0, 0);
        host.friendSelectFragment.friendList.layout(0, 0, 1080, 1920);
        assertTrue(visibleTexts(host.friendSelectFragment.getView()).toString(),
                visibleTexts(host.friendSelectFragment.getView()).contains("Friend Twenty"));
        // the play page is loaded for the channel
        WebView page = host.playingFragment.getView().findViewById(R.id.webview_link);
        assertTrue(host.playingFragment.pageLoaded);
        // The host page URL carries viewid=4 and the channel id, while InvitedSideTest expects
        // viewid=5 on the invited side.
        assertTrue(host.playingFragment.buildGameUrl().contains("viewid=4&channelId=" + host.channelId));
        assertTrue(shadowOf(page).getJavascriptInterface("android") != null);

        host.friendSelectFragment.getView().findViewById(R.id.share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(GameChannel.urlFor(host.channelId), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(host.getString(R.string.share_copy_link_tip), ShadowToast.getTextOfLatestToast());
        // Sharing the link also moves the host from the friend list to the invite fragment.
        assertEquals(host.inviteFragment, host.currentFragment);
    }
}

/*
 * Follows the host's wait for an invited peer through its three endings. Each ending finishes the
 * activity with a result whose "extra.game.end.status" extra tells which one happened. Each round
 * uses a fresh peer from RemotePlayTest.setUp and invite, and waits until the invitation has an id
 * before acting on it. The device held for the round is released after the test.
 */
package com.britenix.ekou.activity;

import static com.britenix.ekou.activity.RemotePlayTest.invite;
import static com.britenix.ekou.activity.RemotePlayTest.me;
import static com.britenix.ekou.activity.RemotePlayTest.setUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import app.invite.event.InviteeRejectedEvent;

import com.britenix.ekou.activity.RemotePlayTest.Invitations;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;

import standin.AppTest;

public class InviteWaitTest extends AppTest {

    @After
    public void leave() {
        RemotePlayTest.releaseDevice();
    }

    @Test
    public void waitingScreenKeepsItsResultForItsOwnInvitation() {
        Invitations peer = setUp("13800139010", "peer-10");
        GameHyperLinksPlayerActivity player = invite("peer-10");
        // The invitation id arrives asynchronously, and the reject and close paths both need it.
        waitUntil(() -> peer.id != null);
        // another invitation's answer leaves this one waiting, without a result
        EventBus.getDefault().post(new InviteeRejectedEvent("other-invite", "peer-x", peer.data));
        // The event names another invitation, so the activity must compare ids before reacting; 0
        // is the result code while no result has been set.
        assertFalse(player.isFinishing());
        assertEquals(0, shadowOf(player).getResultCode());
        // no answer in 30 s: timeout, status 4
        advance(30_000);
        waitUntil(player::isFinishing);
        assertEquals(4, shadowOf(player).getResultIntent().getIntExtra("extra.game.end.status", 0));

        // the peer rejects: status 3
        Invitations next = setUp("13800139010", "peer-11");
        GameHyperLinksPlayerActivity second = invite("peer-11");
        waitUntil(() -> next.id != null);
        // The shared IM client logs in as peer-11 so the reject comes from the peer, then logs
        // back in as the test user to receive it.
        V2TIMManager.getInstance().login("peer-11", "sig", null);
        V2TIMManager.getSignalingManager().reject(next.id, next.data, null);
        V2TIMManager.getInstance().login(me, "sig", null);
        waitUntil(second::isFinishing);
        assertEquals(3, shadowOf(second).getResultIntent().getIntExtra("extra.game.end.status", 0));

        // closing the wait cancels the invitation: status 2
        Invitations third = setUp("13800139010", "peer-12");
        GameHyperLinksPlayerActivity closed = invite("peer-12");
        waitUntil(() -> third.id != null);
        // The close button belongs to the invite fragment's view, which is shown while waiting.
        closed.inviteFragment.getView().findViewById(R.id.close_btn).performClick();
        waitUntil(closed::isFinishing);
        assertEquals(2, shadowOf(closed).getResultIntent().getIntExtra("extra.game.end.status", 0));
    }
}

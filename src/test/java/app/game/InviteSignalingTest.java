/*
 * Drives the game invitation flow end to end through the IM signaling manager, and supplies shared
 * helpers that other tests use to start Main and to catch started activities. The test switches
 * the IM login between the user and a peer with imAs, so each invite, cancel, accept or reject
 * goes out from the right side. It then reads the started intents and the answers collected by
 * Events on the default EventBus. startMain sets the static main and mainController, which
 * stopMain tears down after each test. waitForStart consumes the application's queue of started
 * intents one by one, so earlier starts must be read in order.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import app.invite.event.InvitationCancelledEvent;
import app.invite.event.InvitationTimeoutEvent;
import app.invite.event.InviteeAcceptedEvent;
import app.invite.event.InviteeRejectedEvent;

import com.britenix.ekou.activity.GameHyperLinksControllerActivity;
import com.britenix.ekou.activity.MainActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;
import standin.Backend;

public class InviteSignalingTest extends AppTest {

    /**
     * Invitation payload with game type 1001, the type the test expects to open the game screen;
     * the same string must come back unchanged as the signaling_data extra.
     */
    static final String GAME = "{\"gameType\":\"1001\",\"version\":1,\"channelId\":\"ch-1\"}";

    /**
     * Subscriber on the default EventBus while the test runs; each handler records the kind of
     * answer and the invitation id as one string, e.g. "accept " plus the id, so assertions can
     * look them up with contains.
     */
    public static class Events {
        public final List<Object> seen = new ArrayList<>();

        @Subscribe public void on(InvitationCancelledEvent e) { seen.add("cancel " + e.getInviteID()); }
        @Subscribe public void on(InvitationTimeoutEvent e) { seen.add("timeout " + e.getInviteID()); }
        @Subscribe public void on(InviteeAcceptedEvent e) { seen.add("accept " + e.getInviteID()); }
        @Subscribe public void on(InviteeRejectedEvent e) { seen.add("reject " + e.getInviteID()); }
    }

    /** Logs the IM in as the user (as the other phone would be), e.g. to answer an invitation. */
    static void imAs(String user) {
        // The signaling calls that follow go out as this user until imAs is called again, which is
        // how the test plays both phones.
        V2TIMManager.getInstance().login(user, "sig", null);
    }

    @Test
    public void invitationOpensTheGameScreenAndAnswersReachTheFragmentsAsEvents() {
        // startMain logs in, starts Main and waits until the IM user matches, so the profile query
        // below runs against a logged-in IM.
        String me = Backend.loveId(startMain("13800131001"));
        // the own profile is in the IM
        List<V2TIMUserFullInfo> info = new ArrayList<>();
        V2TIMManager.getInstance().getUsersInfo(java.util.Arrays.asList(me),
                new com.tencent.imsdk.v2.V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override public void onSuccess(List<V2TIMUserFullInfo> r) { info.addAll(r); }
                    @Override public void onError(int code, String desc) { }
                });
        // getUsersInfo answers through its callback, possibly later, so the test polls until the
        // list is filled; an error answer leaves it empty.
        waitUntil(() -> !info.isEmpty());
        assertEquals("Tester1001", info.get(0).getNickName());

        V2TIMSignalingManager signaling = V2TIMManager.getSignalingManager();
        Events events = new Events();
        EventBus.getDefault().register(events);
        imAs("peer-1");
        // A first invitation with a different game type is sent before the real one; it must not
        // start any activity, which the null check after the game screen's intent verifies.
        signaling.invite(me, "{\"gameType\":\"2001\"}", true, null, 30, null);
        String incoming = signaling.invite(me, GAME, true, null, 30, null);
        imAs(me);
        Intent started = waitForStart();
        // Main itself may be started again before the game screen, so those intents are skipped
        // until another component appears.
        while (started.getComponent().getClassName().equals(MainActivity.class.getName())) {
            started = waitForStart();
        }
        assertEquals(GameHyperLinksControllerActivity.class.getName(), started.getComponent().getClassName());
        // The intent carries the id returned by invite, the inviter's IM id and the raw payload,
        // so the game screen can answer the right invitation.
        assertEquals(incoming, started.getStringExtra("signaling_invite_id"));
        assertEquals("peer-1", started.getStringExtra("signaling_inviter_love_id"));
        assertEquals(GAME, started.getStringExtra("signaling_data"));
        assertNull("only game type 1001 opens the screen", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        imAs("peer-1");
        // The peer cancels the invitation it sent, which must reach the subscriber as a cancel
        // event.
        signaling.cancel(incoming, GAME, null);
        imAs(me);
        // Now the user is the inviter of four invitations, each with a 30 s timeout; they differ
        // only in how the peer answers them.
        String accepted = signaling.invite("peer-1", GAME, true, null, 30, null);
        String rejected = signaling.invite("peer-1", GAME, true, null, 30, null);
        String unanswered = signaling.invite("peer-1", GAME, true, null, 30, null);
        String noData = signaling.invite("peer-1", GAME, true, null, 30, null);
        imAs("peer-1");
        signaling.accept(accepted, GAME, null);
        signaling.reject(rejected, GAME, null);
        // A reject with an empty payload is passed over by the app, so no reject event for noData
        // may appear below.
        signaling.reject(noData, "", null);
        imAs(me);
        // Advancing the clock by 30 000 ms reaches the 30 s timeout given to invite, so the
        // unanswered invitation produces its timeout event.
        advance(30_000);
        assertTrue(events.seen.toString(), events.seen.contains("cancel " + incoming));
        assertTrue(events.seen.toString(), events.seen.contains("accept " + accepted));
        assertTrue(events.seen.toString(), events.seen.contains("reject " + rejected));
        assertTrue(events.seen.toString(), events.seen.contains("timeout " + unanswered));
        assertTrue("a signal without data is passed over", !events.seen.contains("reject " + noData));
        // Unregistering keeps this subscriber from collecting events in later tests that share the
        // default bus.
        EventBus.getDefault().unregister(events);
    }

    /**
     * Set by startMain and cleared by stopMain; static so other test classes can reach Main after
     * calling startMain.
     */
    public static MainActivity main;
    static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    /** End of a test: Main closes, as the process would end. */
    @org.junit.After
    public void stopMain() {
        // Null when the test never called startMain, in which case there is nothing to close.
        if (mainController != null) {
            // Drives Main through the end of its lifecycle in the order Android would, before the
            // next test builds another Main.
            mainController.pause().stop().destroy();
            mainController = null;
            main = null;
        }
    }

    /** Logs in, starts Main as the login screen does, answers its permission request; the IM is logged in. */
    public static String startMain(String mobile) {
        return startMain(mobile, userId -> { });
    }

    /** As startMain(mobile), with a step (given the user id) before Main loads the user's state. */
    public static String startMain(String mobile, java.util.function.Consumer<String> beforeMain) {
        // login returns the backend user id; the hook runs after login and before Main is built,
        // so it can change server state that Main reads on start.
        String userId = login(mobile, "secret12");
        beforeMain.accept(userId);
        // Main is built from the intent the login step started, so it sees the same extras as
        // after a real login.
        mainController = Robolectric.buildActivity(MainActivity.class, waitForStart()).setup();
        main = mainController.get();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // The permissions are granted on the shadow application, then the result is delivered with
        // three zeros, the value of PackageManager.PERMISSION_GRANTED, as if the user accepted the
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(12288, asked, new int[] {0, 0, 0});
        String loveId = Backend.loveId(userId);
        // Each poll advances the clock by one second so delayed work can run, until the IM reports
        // the id Backend.loveId gives for this user.
        waitUntil(() -> { advance(1000); return loveId.equals(V2TIMManager.getInstance().getLoginUser()); });
        return userId;
    }

    /** The next activity the app starts (intents without a component, e.g. settings, are passed over). */
    public static Intent waitForStart() {
        // One-element array so the lambda can store the intent it polled, since a local variable
        // cannot be assigned inside a lambda.
        Intent[] next = new Intent[1];
        // Each poll removes one intent from the queue, so intents without a component are dropped
        // for good and the loop moves on to the next.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }
}

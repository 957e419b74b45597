/*
 * Checks the message tab's badges and links: one visit, one notice and one IM message each add
 * one, and Main's message button shows their sum. The backend state is made first: an HTTP visit
 * with Bob's token, a stored notice, and a text sent over the IM as Bob. The IM is then logged
 * back in as the user before Main is built, so it counts unread messages for the receiver.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.activity.MyVisitorActivity;
import com.britenix.ekou.activity.UserNoticeActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppTest;
import standin.Backend;

public class MessageTabTest extends AppTest {

    @Test
    public void badgesSumOnMainTabAndOpenVisitorsAndNotices() throws Exception {
        String me = login("13800131005", "secret1");
        String bob = Backend.addUser(86, "13800131015", "secret2", "Bob");
        // Bob visits my profile and writes to me; a notice waits for me.
        HttpURLConnection visit = (HttpURLConnection) new URL(Backend.baseUrl() + "system/user/" + me + "/visit/profile").openConnection();
        visit.setRequestProperty("Authorization", "bearer " + Backend.tokenFor(bob));
        assertEquals(200, visit.getResponseCode());
        Backend.notice(me, 1, "welcome", null);
        // The IM login switches to Bob so the text is sent from him, then back to the user, who
        // receives it.
        V2TIMManager.getInstance().login(Backend.loveId(me), "sig", null);
        V2TIMManager.getInstance().login(Backend.loveId(bob), "sig", null);
        V2TIMMessage text = V2TIMManager.getMessageManager().createTextMessage("hi");
        V2TIMManager.getMessageManager().sendMessage(text, Backend.loveId(me), null, 0, false, null, null);
        V2TIMManager.getInstance().login(Backend.loveId(me), "sig", null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageFragment message = main.messageFragment;
        // Badges fill in as the loads answer; all three must reach 1 before the sum is checked.
        waitUntil(() -> message.visitorBadge.number == 1 && message.noticeBadge.number == 1 && message.imUnreadCount == 1);
        // 1 visitor + 1 notice + 1 unread message = 3.
        assertEquals(3, main.messageButton.count);
        main.messageButton.performClick();
        // Tapping the tab clears the button's count, while the fragment's badges stay until each
        // is tapped.
        assertEquals(0, main.messageButton.count);
        waitUntil(() -> visibleTexts(message.rootView).contains("hi"));

        // Drains earlier intents so each badge tap's intent is the next one read.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of MainActivity.onCreate
        }
        // Tapping a badge hides its corner mark and opens its list screen.
        message.visitorBadge.performClick();
        assertFalse(message.visitorBadge.cornerVisible);
        assertEquals(MyVisitorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        message.noticeBadge.performClick();
        assertFalse(message.noticeBadge.cornerVisible);
        assertEquals(UserNoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

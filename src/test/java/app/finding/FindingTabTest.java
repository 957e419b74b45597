/*
 * Tests the finding tab of Main: the scan of other users, publishing a mood with its one-hour
 * lock, opening a profile from a found user, and rebuilding the tab's view. Other users are added
 * and publish on the backend first. Main is then started for the tested user, and the tab is
 * opened by clicking its button. The helpers here are package-visible and are also used by the
 * block test.
 */
package app.finding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import app.game.InviteSignalingTest;
import app.game.ui.FindingFragment;
import app.popup.MoodPopup;

import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.im.chat.ChatTest;
import com.sevenblock.uekou.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;
import standin.Backend;

public class FindingTabTest extends AppTest {

    /**
     * The newest popup window the app showed, whatever its type; callers cast it.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Counts visible user slots; invisible and gone slots are both left out.
     */
    static int shownUsers(FindingStatusFragment finding) {
        int shown = 0;
        for (View group : finding.userGroups) {
            shown += group.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** Opens the finding tab of Main as the user does; its status page. */
    static FindingStatusFragment openFindingTab() {
        // Clicks the tab button as a user would, then waits until the status fragment exists and
        // has its view.
        InviteSignalingTest.main.findViewById(R.id.rb_finding).performClick();
        waitUntil(() -> PlayTabTest.find(InviteSignalingTest.main.getSupportFragmentManager(), FindingStatusFragment.class) != null
                && PlayTabTest.find(InviteSignalingTest.main.getSupportFragmentManager(), FindingStatusFragment.class).getView() != null);
        return PlayTabTest.find(InviteSignalingTest.main.getSupportFragmentManager(), FindingStatusFragment.class);
    }

    @After
    public void leave() {
        new InviteSignalingTest().stopMain();
    }

    @Test
    public void publishedMoodLocksForAnHourAndTheScanShowsSixUsersThatOpenProfiles() throws Exception {
        List<String> others = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Seven finders, one more than the six the scan is expected to show.
            String id = Backend.addUser(86, "1380013908" + i, "secret12", "Finder " + i);
            // mood is i % 6, so moods 0 to 5 and then 0 again; 0 is the success code expected
            // back.
            assertEquals(0, ChatTest.asUser(id, "POST", "system/finding", "mood=" + (i % 6) + "&hasToy=true"));
            others.add(id);
        }
        InviteSignalingTest.startMain("13800139089");
        FindingStatusFragment finding = openFindingTab();
        waitUntil(() -> finding.publishGroup.getVisibility() == View.VISIBLE);
        // the tab's first scan shows six of the seven finders
        advance(3000);
        waitUntil(() -> shownUsers(finding) == 6);
        // Hides them, so six visible after the next scan proves that scan showed them again.
        finding.hideUserGroups();

        // publish a mood
        finding.publishGroup.performClick();
        MoodPopup mood = (MoodPopup) popup();
        mood.getContentView().findViewById(R.id.mood_2).performClick();
        mood.getContentView().findViewById(R.id.publish_bottom).performClick();
        waitUntil(() -> !mood.isShowing());
        assertEquals(View.INVISIBLE, finding.publishGroup.getVisibility());
        assertEquals(View.VISIBLE, finding.countdownText.getVisibility());
        String left = finding.countdownText.getText().toString();
        // The countdown may already have ticked, so 60:00 and any 59:xx both pass.
        assertTrue(left, left.equals("60:00") || left.startsWith("59:"));

        // a scan follows and shows the finders hidden above (its spin may already be over, as
        // Robolectric's animation frames move the clock); a tap on a finder opens the profile
        advance(3000);
        // Waits until the rescan button is enabled again and all six finders show.
        waitUntil(() -> finding.rescanGroup.isEnabled() && shownUsers(finding) == 6);
        // the scan's rings grow out after it; none is left standing
        advance(1000);
        // No ring view remains one second after the scan.
        assertTrue(finding.rippleLayout.rings.isEmpty());
        finding.userGroups.get(0).performClick();
        Intent profile = InviteSignalingTest.waitForStart();
        // Skips activity starts other than the profile page until that page is requested.
        while (!UserProfileActivity.class.getName().equals(profile.getComponent().getClassName())) {
            profile = InviteSignalingTest.waitForStart();
        }
        // The profile opened belongs to one of the seven finders.
        assertTrue(others.contains(profile.getStringExtra("extra.user_id")));

        // the tab's view made again: still one page, whose scan shows the finders again
        FindingFragment tab = InviteSignalingTest.main.findingFragment;
        // Detach and attach destroy and rebuild the tab's view on the same fragment.
        InviteSignalingTest.main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        InviteSignalingTest.main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // One page means the rebuilt view did not add a second page to the pager.
        assertEquals(1, tab.viewPager.getAdapter().getCount());
        advance(3000);
        waitUntil(() -> shownUsers(finding) == 6);
    }
}

/*
 * Checks that a user blocked from the finding feature can fill in the mood popup, but gets a
 * confirm popup instead of publishing. It also checks that no mood reaches the backend.
 */
package app.finding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.core.UserSession;
import app.game.InviteSignalingTest;
import app.popup.MoodPopup;
import app.popup.SimpleConfirmPopup;

import com.britenix.ekou.constants.UserBlockAction;
import com.sevenblock.uekou.R;

import org.junit.After;
import org.junit.Test;

import standin.AppTest;
import standin.Backend;

public class FindingBlockTest extends AppTest {

    @After
    public void leave() {
        // Stops Main after each test, so the next one starts from a fresh activity.
        new InviteSignalingTest().stopMain();
    }

    @Test
    public void aFindingBlockShowsTheBlockPopupAndPublishesNothing() {
        // The callback gives the new user a block action on the backend before Main starts.
        String me = InviteSignalingTest.startMain("13800139095", id -> Backend.blockAction(id, 4, "2099-01-01 00:00:00"));
        waitUntil(() -> UserSession.getBlockAction(UserBlockAction.FINDING) != null);
        FindingStatusFragment finding = FindingTabTest.openFindingTab();
        finding.publishGroup.performClick();
        MoodPopup mood = (MoodPopup) FindingTabTest.popup();
        mood.getContentView().findViewById(R.id.mood_1).performClick();
        mood.getContentView().findViewById(R.id.publish_bottom).performClick();
        // The confirm popup is now the latest one and is showing, and the mood popup is gone.
        assertTrue(FindingTabTest.popup() instanceof SimpleConfirmPopup && FindingTabTest.popup().isShowing());
        assertTrue(!mood.isShowing());
        advance(1000);
        assertEquals(View.VISIBLE, finding.publishGroup.getVisibility());
        // Either no mood field or a JSON null counts as nothing published; the profile text is the
        // failure message.
        assertTrue(Backend.profile(me).toString(), !Backend.profile(me).has("mood") || Backend.profile(me).get("mood").isJsonNull());
    }
}

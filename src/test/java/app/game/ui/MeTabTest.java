/*
 * Checks the Me tab of Main: the profile card shows the session's nickname and follows a profile
 * posted on the EventBus, and each row opens its own screen. The test logs in, answers Main's
 * permission request with empty arrays and waits for the session profile. It then drains the
 * started-activity queue before tapping rows, so each tap's intent is the next one read.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.britenix.ekou.activity.AboutUsActivity;
import com.britenix.ekou.activity.AppShareActivity;
import com.britenix.ekou.activity.DurationRecordActivity;
import com.britenix.ekou.activity.EditUserProfileActivity;
import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.activity.MyFavWaveActivity;
import com.britenix.ekou.activity.SettingsActivity;
import com.britenix.ekou.common.response.UserProfileBean;
import com.google.gson.Gson;
import com.sevenblock.uekou.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.core.UserSession;
import standin.AppTest;

public class MeTabTest extends AppTest {

    @Test
    public void cardFollowsSessionProfileAndRowsOpenScreens() {
        login("13800131004", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empty permission and result arrays deliver the callback without granting anything.
        main.onRequestPermissionsResult(12288, new String[0], new int[0]);
        waitUntil(() -> UserSession.getProfile() != null);
        main.meButton.performClick();
        MeFragment me = main.meFragment;
        TextView nickname = me.profileCard.findViewById(R.id.user_nickname);
        assertEquals(UserSession.getProfile().getNickname(), nickname.getText().toString());

        Gson gson = new Gson();
        // A Gson round trip makes a copy, so the session's own profile object keeps its nickname;
        // only the posted copy is renamed.
        UserProfileBean renamed = gson.fromJson(gson.toJson(UserSession.getProfile()), UserProfileBean.class);
        renamed.setNickname("Renamed");
        // The assert right after has no wait, so the card must update while the post is delivered.
        EventBus.getDefault().post(renamed);
        assertEquals("Renamed", nickname.getText().toString());

        // Each pair is a row view and the activity class its tap must start.
        Object[][] rows = {{me.editProfileTitle, EditUserProfileActivity.class}, {me.favView, MyFavWaveActivity.class},
                {me.accountView, SettingsActivity.class}, {me.customerContractView, AboutUsActivity.class},
                {me.shareView, AppShareActivity.class}, {me.durationView, DurationRecordActivity.class}};
        // Drains intents started so far, so each row's intent is the next one read.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of MainActivity.onCreate
        }
        for (Object[] row : rows) {
            ((android.view.View) row[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[1] == AboutUsActivity.class) {
                // About opened from this tab must not show the agreement; the default of true
                // makes a missing extra fail.
                assertFalse(started.getBooleanExtra("extra.show.agreement", true));
            }
        }
    }
}

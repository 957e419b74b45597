/*
 * Drives the user profile screen end to end against Backend and the V2TIM SDK: a logged-in user
 * opens another user's profile, follows and unfollows, opens the chat, files a report, then adds
 * and removes a block. Each action finishes on background calls, so results are polled through
 * waitUntil and read from Backend counts, UserSession or the SDK's block list. The helpers read a
 * user's following count, the latest popup of the application and the IM block list.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.UserSession;

import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;
import standin.Backend;

public class UserProfileTest extends AppTest {

    static int following(String userId) {
        return Backend.profile(userId).get("followingCount").getAsInt();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Turns the SDK's asynchronous block-list query into a blocking call. The callback fills ids
     * and sets the flag in a one-element array, which a final local lets the anonymous class
     * write. waitUntil then runs the main looper until either callback fires. On error the list
     * comes back empty rather than failing, so callers that poll for a missing id simply poll
     * again.
     */
    static List<String> imBlacklist() {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = new boolean[1];
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> infos) {
                for (V2TIMFriendInfo info : infos) {
                    ids.add(info.getUserID());
                }
                done[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return ids;
    }

    @Test
    public void followUnfollowChatReportAndBlock() throws Exception {
        String me = login("13800131007", "secret1");
        SettingsActivityTest.startMain(me);
        String bob = Backend.addUser(86, "13800131017", "secret2", "Bob");
        MainStartupTest.post(bob, "system/user/height", "height=180");
        // Bob has used the app once, so the IM knows him.
        V2TIMManager.getInstance().login(Backend.loveId(bob), "sig", null);
        // The own login comes last, so the SDK's current user is the one the profile screen acts
        // for.
        V2TIMManager.getInstance().login(Backend.loveId(me), "sig", null);

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("extra.user_id", bob)).setup().get();
        // The profile field is set once the profile fetch returns; the nickname and button label
        // read below are filled from it.
        waitUntil(() -> profile.profile != null);
        assertEquals("Bob", ((TextView) profile.profileCard.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals(profile.getString(R.string.follow), profile.followText.getText().toString());

        profile.findViewById(R.id.add_button_group).performClick();
        // The first click on the group follows, so the count read from Backend goes from 0 to 1.
        waitUntil(() -> following(me) == 1);
        // The follow refetches the own profile, so the Me card's count follows.
        waitUntil(() -> UserSession.getProfile() != null
                && Integer.valueOf(1).equals(UserSession.getProfile().getFollowingCount()));
        // The label flips to unfollow only after the follow call returns, and the second click on
        // the same group then unfollows, taking the count back to 0.
        waitUntil(() -> profile.getString(R.string.unfollow).equals(profile.followText.getText().toString()));
        profile.findViewById(R.id.add_button_group).performClick();
        waitUntil(() -> following(me) == 0);

        // Drains every intent already started, so the next getNextStartedActivity returns the one
        // the chat tap starts.
        while (shadowOf(profile).getNextStartedActivity() != null) {
            // MainActivity, started by the login
        }
        profile.findViewById(R.id.chat_button_group).performClick();
        assertTrue(shadowOf(profile).getNextStartedActivity().getComponent() != null);

        ((com.britenix.ekou.ui.TitleBar) profile.findViewById(R.id.title_bar)).rightLayout.performClick();
        // The title bar's right layout opens the more popup. Its accusation entry starts the
        // report screen with the other user's IM id (loveId), not the backend user id.
        latestPopup().getContentView().findViewById(R.id.accusation).performClick();
        Intent report = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserAccusationActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(Backend.loveId(bob), report.getStringExtra("extra.accusation_user_id"));

        advance(1000);
        profile.showMorePopup();
        // The add_blacklist entry shows a confirm popup, which becomes the latest popup; only its
        // confirm button performs the block.
        latestPopup().getContentView().findViewById(R.id.add_blacklist).performClick();
        latestPopup().getContentView().findViewById(R.id.confirm).performClick();
        waitUntil(() -> imBlacklist().contains(Backend.loveId(bob)));

        profile.showMorePopup();
        // A reopened popup learns the block state asynchronously. Once it is set, the same entry
        // removes the block with no confirm step, and the id leaves the IM list.
        waitUntil(() -> profile.popup.blacklisted);
        latestPopup().getContentView().findViewById(R.id.add_blacklist).performClick();
        waitUntil(() -> !imBlacklist().contains(Backend.loveId(bob)));
    }
}

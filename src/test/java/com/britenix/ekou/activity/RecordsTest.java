/*
 * Records one remote game between two users on Backend and checks that it shows in the duration
 * list, the heart record and the rank pages. In that game, the second user controlled the first
 * user's toy for 125 s, with a heart index and score of 7. firstPlaces walks the whole view tree
 * so that the first-place names of every rank page are gathered at once.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sevenblock.uekou.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.toy.ToyModelRegistry;
import standin.AppTest;
import standin.Backend;

public class RecordsTest extends AppTest {

    /** The names on the first place of each rank page. */
    static List<String> firstPlaces(View root) {
        List<String> names = new ArrayList<>();
        // Only views with id nickname1 count, so each loaded page with a winner adds one name; two
        // such pages give two names.
        if (root.getId() == R.id.nickname1) {
            names.add(((TextView) root).getText().toString());
        }
        // Recurses depth first through every child, including views that are off screen.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                names.addAll(firstPlaces(((ViewGroup) root).getChildAt(i)));
            }
        }
        return names;
    }

    @Test
    public void durationAndHeartRecordsAndRanks() throws Exception {
        String me = login("13800131010", "secret1");
        String bob = Backend.addUser(86, "13800131020", "secret2", "Bob");
        String model = ToyModelRegistry.getAllModels().get(0).getModel();
        // Bob controlled my toy in a remote game.
        MainStartupTest.post(bob, "system/play/remote/game", "playerLoveId=" + Backend.loveId(me) + "&controllerLoveId="
                + Backend.loveId(bob) + "&model=" + model + "&duration=125&heartIndex=7&score=7&channelId=c1&startTime=1");

        DurationRecordActivity durations = Robolectric.buildActivity(DurationRecordActivity.class).setup().get();
        // The duration list must show a row with the second user's name.
        View row = SocialListsTest.rowWith(durations.recordList, "Bob");
        // Drains the started activities so that the next one read is the profile opened by the
        // click.
        while (shadowOf(durations).getNextStartedActivity() != null) {
            // MainActivity, started by the login
        }
        row.performClick();
        Intent profile = shadowOf(durations).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The row opens that user's profile, identified by love id.
        assertEquals(Backend.loveId(bob), profile.getStringExtra("extra.user_love_id"));

        HeartRecordActivity hearts = Robolectric.buildActivity(HeartRecordActivity.class).setup().get();
        SocialListsTest.rowWith(hearts.findViewById(R.id.list), "Bob");
        // The score of 7 shows both as this month's heart count and as the total.
        waitUntil(() -> "7".equals(((TextView) hearts.findViewById(R.id.month_heart)).getText().toString()));
        assertEquals("7", ((TextView) hearts.findViewById(R.id.total_heart)).getText().toString());

        MainRankActivity ranks = Robolectric.buildActivity(MainRankActivity.class).setup().get();
        // The default page must have the second user in first place; after switching to the
        // duration ranking, the first user's nickname must also be in a first place.
        waitUntil(() -> firstPlaces(ranks.getWindow().getDecorView()).contains("Bob"));
        ranks.findViewById(R.id.btn_duration_rank).performClick();
        String myName = Backend.profile(me).get("nickname").getAsString();
        waitUntil(() -> firstPlaces(ranks.getWindow().getDecorView()).contains(myName));
    }
}

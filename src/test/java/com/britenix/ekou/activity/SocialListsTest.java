/*
 * Exercises the social lists against Backend. It searches for and follows a user, checks the
 * relation screen's following and fans tabs with their counts, and checks the visitor list's
 * unread marker and its link to a profile. Carl follows and visits this user through direct HTTP
 * calls before any screen opens, so the fans tab and the visitor list have data. rowWith waits
 * until a laid-out row of a list shows a given text and returns it.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sevenblock.uekou.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.action.AppHelper;
import standin.AppTest;
import standin.Backend;

public class SocialListsTest extends AppTest {

    /** The row of the list that shows the text, once the list has it. */
    static View rowWith(RecyclerView list, String text) {
        // A one-element array carries the found row out of the lambda. Only children currently
        // laid out are searched, so rows scrolled off screen are never found.
        View[] row = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleTexts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void searchFollowRelationTabsAndVisitors() throws Exception {
        String me = login("13800131009", "secret1");
        String bob = Backend.addUser(86, "13800131019", "secret2", "Bob");
        String carl = Backend.addUser(86, "13800131029", "secret3", "Carl");
        MainStartupTest.post(carl, "system/user/follow/" + me, "");
        // The visit is recorded by calling the profile-visit endpoint with Carl's token; a 200
        // shows the call was accepted.
        HttpURLConnection visit = (HttpURLConnection) new URL(Backend.baseUrl() + "system/user/" + me + "/visit/profile").openConnection();
        visit.setRequestProperty("Authorization", "bearer " + Backend.tokenFor(carl));
        assertEquals(200, visit.getResponseCode());

        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        search.searchInput.setText("bob");
        // The search runs on the IME search action, not on each change of text.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View row = rowWith(search.resultList, "Bob");
        row.findViewById(R.id.action_button).performClick();
        waitUntil(() -> Backend.profile(me).get("followingCount").getAsInt() == 1);
        // After the follow, the row's button reads unfollow. The row is looked up again because
        // the list may rebind its views.
        waitUntil(() -> search.getString(R.string.unfollow).equals(
                ((TextView) rowWith(search.resultList, "Bob").findViewById(R.id.action_button)).getText().toString()));

        RelationUserActivity relation = Robolectric.buildActivity(RelationUserActivity.class,
                new Intent().putExtra("extra_relation_user_type", 1)).setup().get();
        // Type 1 opens the screen on tab index 1, the fans tab, where Carl appears; each tab
        // button shows its formatted count of 1.
        assertEquals(1, relation.viewPager.getCurrentItem());
        waitUntil(() -> visibleTexts(relation.viewPager).contains("Carl"));
        waitUntil(() -> AppHelper.formatFansCount(relation, 1).equals(relation.fansButton.getText().toString()));
        waitUntil(() -> AppHelper.formatFollowingCount(relation, 1).equals(relation.followingButton.getText().toString()));
        relation.followingButton.performClick();
        // Tapping the following button switches to index 0, which lists Bob.
        assertEquals(0, relation.viewPager.getCurrentItem());
        waitUntil(() -> visibleTexts(relation.viewPager).contains("Bob"));
        // both pages' views made again: both lists fill again
        Fragment following = (Fragment) relation.fragments.get(0);
        Fragment fans = (Fragment) relation.fragments.get(1);
        // Detaching and reattaching both fragments makes their views again; both lists must then
        // load Bob and Carl again rather than stay empty.
        relation.getSupportFragmentManager().beginTransaction().detach(following).detach(fans).commitNow();
        relation.getSupportFragmentManager().beginTransaction().attach(following).attach(fans).commitNow();
        waitUntil(() -> visibleTexts(relation.viewPager).containsAll(java.util.Arrays.asList("Bob", "Carl")));

        MyVisitorActivity visitors = Robolectric.buildActivity(MyVisitorActivity.class).setup().get();
        View visitor = rowWith(visitors.recyclerView, "Carl");
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.unread_indicator).getVisibility());
        // This empties the started-activity queue, so the next read is the profile opened by the
        // tap.
        while (shadowOf(visitors).getNextStartedActivity() != null) {
            // screens started earlier in this test
        }
        visitor.performClick();
        // The tap hides Carl's unread indicator, marks the pager's first visitor read and opens
        // Carl's profile by user id.
        waitUntil(() -> rowWith(visitors.recyclerView, "Carl").findViewById(R.id.unread_indicator).getVisibility() != View.VISIBLE);
        Intent profile = shadowOf(visitors).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(carl, profile.getStringExtra("extra.user_id"));
        assertTrue(visitors.pager.getData().get(0).isHasRead());
    }
}

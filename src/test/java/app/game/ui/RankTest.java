/*
 * Checks the heart and duration ranks on MainRankActivity: podium names and scores, list rows
 * including entries with no user, the profile opened from the podium, the award popups, and the
 * tab pages after the tabs' view is made again. Ranked users and their play records are posted to
 * the backend as a reporter user before the rank screen is built. layOut gives lists a fixed 1080
 * by 1920 size so the RecyclerView lays out rows in the test. awardPopup reads the latest popup
 * only when it is an award popup that is still showing.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.finding.PlayTabTest;
import app.finding.RankListFragment;
import app.game.InviteSignalingTest;
import app.popup.RankAwardPopup;

import com.britenix.ekou.activity.MainRankActivity;
import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.common.response.DurationRank;
import com.britenix.ekou.common.response.HeartRank;
import com.britenix.ekou.im.chat.ChatTest;
import com.sevenblock.uekou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTest;
import standin.Backend;

public class RankTest extends AppTest {

    /**
     * Without a measure and layout pass a RecyclerView has no children, so visibleTexts and child
     * taps would see nothing.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the list's own header (the first view after the pull-refresh header), which opens the awards. */
    static void tapHeader(RecyclerView list) {
        layOut(list);
        // Only children attached after the layout are checked; a header scrolled out of the 1920
        // px height would not be tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) == 1) {
                list.getChildAt(i).performClick();
            }
        }
    }

    static RankAwardPopup awardPopup() {
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when the latest popup is of another type or already dismissed, so waitUntil
        // can poll for it.
        return p instanceof RankAwardPopup && p.isShowing() ? (RankAwardPopup) p : null;
    }

    @Test
    public void heartAndDurationRanksShowPodiumListProfilesAndAwards() throws Exception {
        String[] love = new String[5];
        // Numbers 13800139100 to 13800139104 give five ranked users; their IM ids are kept for the
        // play records and the profile check.
        for (int i = 0; i < 5; i++) {
            love[i] = Backend.loveId(Backend.addUser(86, "1380013910" + i, "secret12", "Ranked " + i));
        }
        String reporter = Backend.addUser(86, "13800139109", "secret12", "Reporter");
        // controllers 0..3 earn 40, 30, 20, 10 hearts; players 0..3 play 400..100 s on the 703, player 4 on the 705
        for (int i = 0; i < 4; i++) {
            // Example for i = 1: 30 hearts and 300 s on model 703000. Each record names the same
            // user as player and controller, and 0 is the result expected from asUser.
            assertEquals(0, ChatTest.asUser(reporter, "POST", "system/play/remote/game", "playerLoveId=" + love[i]
                    + "&controllerLoveId=" + love[i] + "&heartIndex=" + (40 - 10 * i) + "&duration=" + (400 - 100 * i) + "&model=703000"));
        }
        assertEquals(0, ChatTest.asUser(reporter, "POST", "system/play/remote/game",
                "playerLoveId=" + love[4] + "&controllerLoveId=" + love[4] + "&heartIndex=0&duration=50&model=705000"));
        // One award for first place in each rank; their image URLs are checked in the popups.
        Backend.award("heart_rank", 1, "Heart Cup", "https://oss.example/cup.png");
        Backend.award("duration_rank", 1, "Time Cup", "https://oss.example/time.png");

        // The reporter logs in with the number it was added with.
        login("13800139108", "secret12");
        MainRankActivity ranks = Robolectric.buildActivity(MainRankActivity.class).setup().get();
        HeartRankFragment heart = PlayTabTest.find(ranks.getSupportFragmentManager(), HeartRankFragment.class);
        View hv = heart.getView();
        waitUntil(() -> "Ranked 0".equals(((TextView) hv.findViewById(R.id.nickname1)).getText().toString()));
        // 40, the most hearts, gives Ranked 0 first place; Ranked 2, with 20, is third.
        assertEquals("40", ((TextView) hv.findViewById(R.id.score1)).getText().toString());
        assertEquals("Ranked 2", ((TextView) hv.findViewById(R.id.nickname3)).getText().toString());
        RecyclerView heartList = hv.findViewById(R.id.rank_list);
        // Ranked 3 is fourth, below the podium, so it shows in the list.
        waitUntil(() -> { layOut(heartList); return visibleTexts(heartList).contains("Ranked 3"); });
        // an entry without its controller gets a row without name and avatar
        HeartRank unnamed = new HeartRank();
        unnamed.setRank(5);
        unnamed.setHeart(7);
        // The row is added to the pager's data by hand and the adapter told to redraw; with no
        // name, only its heart count 7 can be found.
        HeartRankFragment.getPager(heart).data.add(unnamed);
        HeartRankFragment.getAdapter(heart).notifyDataSetChanged();
        waitUntil(() -> { layOut(heartList); return visibleTexts(heartList).contains("7"); });
        hv.findViewById(R.id.rank1_group).performClick();
        Intent profile = InviteSignalingTest.waitForStart();
        // Other starts are skipped until the profile screen appears.
        while (!UserProfileActivity.class.getName().equals(profile.getComponent().getClassName())) {
            profile = InviteSignalingTest.waitForStart();
        }
        assertEquals(love[0], profile.getStringExtra("extra.user_love_id"));
        tapHeader(heartList);
        waitUntil(() -> awardPopup() != null);
        assertEquals(View.VISIBLE, awardPopup().award1Views[4].getVisibility());
        assertEquals("https://oss.example/cup.png", awardPopup().awards.get(0).getItems().get(0).getImgUrl());
        awardPopup().dismiss();

        // the duration tab: the first toy's rank, then the next toy picked
        ranks.findViewById(R.id.btn_duration_rank).performClick();
        RankListFragment duration = PlayTabTest.find(ranks.getSupportFragmentManager(), RankListFragment.class);
        waitUntil(() -> duration.getView() != null && "Ranked 0".equals(duration.nickname1.getText().toString()));
        // The duration tab first selects model 703; 400 s shows as 06:40, i.e. 6 min 40 s.
        assertEquals("703", duration.selectedModelId);
        assertEquals("06:40", duration.score1.getText().toString());
        DurationRank unnamedPlayer = new DurationRank();
        unnamedPlayer.setRank(5);
        // 30 s formats as 00:30, the text polled for in the list.
        unnamedPlayer.setDuration(30L);
        duration.pageManager.getData().add(unnamedPlayer);
        duration.rankAdapter.notifyDataSetChanged();
        waitUntil(() -> { layOut(duration.rankList); return visibleTexts(duration.rankList).contains("00:30"); });
        // Scrolling the toy selector to position 1 and laying it out is repeated until the
        // selection becomes 705, whose only player is Ranked 4.
        waitUntil(() -> {
            duration.toySelector.scrollToPosition(1);
            layOut(duration.toySelector);
            return "705".equals(duration.selectedModelId);
        });
        waitUntil(() -> "Ranked 4".equals(duration.nickname1.getText().toString()));
        tapHeader(duration.rankList);
        waitUntil(() -> awardPopup() != null);
        assertEquals("https://oss.example/time.png", awardPopup().awards.get(0).getItems().get(0).getImgUrl());

        // the tabs' view made again: still the two rank pages
        RankTabFragment tabs = PlayTabTest.find(ranks.getSupportFragmentManager(), RankTabFragment.class);
        // Detach then attach destroys and recreates the fragment's view while keeping the
        // fragment; the pager must again hold two pages.
        ranks.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        ranks.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        assertEquals(2, RankTabFragment.getViewPager(tabs).getAdapter().getCount());
    }
}

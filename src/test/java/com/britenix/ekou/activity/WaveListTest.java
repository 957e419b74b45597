/*
 * Exercises the wave lists: the own-wave page (publish and delete from an item's menu), another
 * user's page (like and favourite), the favourites page (author profile, product page, unlike,
 * unfavourite) and a publish block that stops a publish. Waves are created directly through
 * Backend requests, then each screen is built with Robolectric. Results are checked on the
 * screen's beans and again by reading Backend. The helpers post a wave, open a user's wave page
 * once it has loaded, and tap a button in an item's popup menu.
 */
package com.britenix.ekou.activity;

import static com.britenix.ekou.activity.PlaySelfTest.backendGet;
import static com.britenix.ekou.activity.PlaySelfTest.backendPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.core.UserSession;
import com.britenix.ekou.constants.UserBlockAction;

import com.britenix.ekou.common.response.RankWaveDataBean;
import com.britenix.ekou.common.response.UserWaveDataBean;
import com.google.gson.JsonObject;
import com.sevenblock.uekou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.Backend;

public class WaveListTest extends AppTest {

    /**
     * Posts a wave with fixed form fields (model 705, duration 70) and returns the userWaveId of
     * the answer. ossPath goes into the form unencoded, so it must be plain URL-safe text.
     */
    private static String wave(String userId, String ossPath) throws Exception {
        return backendPost(userId, "system/play/wave", "ossPath=" + ossPath + "&waveData=0a0b&tag=1&duration=70&model=705")
                .getAsJsonObject().get("userWaveId").getAsString();
    }

    /**
     * Opens the given user's wave page and blocks until its list is not empty, so for a user with
     * no waves it fails after 30 s.
     */
    private static UserWaveActivity waves(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWaveActivity.class)
                .putExtra("extra.user_id", userId).putExtra("extra.user_nickname", "Other");
        UserWaveActivity page = Robolectric.buildActivity(UserWaveActivity.class, intent).setup().get();
        waitUntil(() -> !page.waveData.getData().isEmpty());
        return page;
    }

    /**
     * Opens the popup menu of the item at position and clicks the button with the given id in it.
     * position indexes waveData as shown, newest first.
     */
    private static void menu(UserWaveActivity page, int position, int button) {
        page.openWaveMenu(position);
        page.waveMenuPopup.getContentView().findViewById(button).performClick();
    }

    @Test
    public void userAndFavouriteWavesLikeFavPublishDeleteAndOpenUserAndProduct() throws Exception {
        String me = login("13800137006", "secret137");
        String other = Backend.addUser(86, "13800137106", "secret137", "Other");
        String first = wave(me, "waves/a");
        String second = wave(me, "waves/b");
        String theirs = wave(other, "waves/c");
        backendPost(other, "system/play/wave/publish", "userWaveId=" + theirs);

        // my waves: publish, then delete, reach their endpoints
        UserWaveActivity mine = waves(me);
        assertEquals(2, mine.waveData.getData().size());
        // Newest first: second was created last, so it sits at index 0, and index 1 is first,
        // which the delete below removes.
        assertEquals(second, mine.waveData.getData().get(0).getUserWaveId());
        menu(mine, 0, R.id.share_button);
        waitUntil(() -> mine.waveData.getData().get(0).isPublished());
        assertEquals(mine.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        menu(mine, 1, R.id.delete_button);
        // After the delete Backend holds one record, the published second.
        waitUntil(() -> mine.waveData.getData().size() == 1);
        JsonObject page = backendGet(me, "system/play/wave/" + me);
        assertEquals(1, page.get("total").getAsInt());
        assertTrue(page.getAsJsonArray("records").get(0).getAsJsonObject().get("published").getAsBoolean());
        assertEquals(second, page.getAsJsonArray("records").get(0).getAsJsonObject().get("userWaveId").getAsString());

        // another user's waves: like and fav
        UserWaveActivity hers = waves(other);
        // Liking another user's wave sets liked and takes likeCount from 0 to 1.
        hers.waveItemListener.onLike(0);
        waitUntil(() -> hers.waveData.getData().get(0).isLiked());
        assertEquals(1, hers.waveData.getData().get(0).getLikeCount());
        menu(hers, 0, R.id.favorite_button);
        waitUntil(() -> hers.waveData.getData().get(0).isFaved());

        // favourites: the faved wave, its user, its product page; unlike and unfav
        MyFavWaveActivity favs = Robolectric.buildActivity(MyFavWaveActivity.class).setup().get();
        waitUntil(() -> favs.waveData.getData().size() == 1);
        RankWaveDataBean fav = favs.waveData.getData().get(0);
        assertEquals(theirs, fav.getUserWaveId());
        assertTrue(fav.isLiked());
        // The avatar opens the author's profile with the backend user id in extra.user_id. The toy
        // tap opens a page carrying the wave's model, "705".
        favs.itemListener.onAvatarClick(0);
        Intent profile = shadowOf(favs).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other, profile.getStringExtra("extra.user_id"));
        favs.itemListener.onToyClick(0);
        assertEquals("705", shadowOf(favs).getNextStartedActivity().getStringExtra("extra.device.model"));
        // Unlike and unfavourite change the same bean object that fav refers to, so its flags are
        // polled directly. Backend then shows 0 favourites and a likeCount back at 0.
        favs.itemListener.onLikeClick(0);
        waitUntil(() -> !fav.isLiked());
        favs.itemListener.onFavClick(0);
        waitUntil(() -> !fav.isFaved());
        assertEquals(0, backendGet(me, "system/play/wave/fav").get("total").getAsInt());
        assertEquals(0, backendGet(other, "system/play/wave/" + other).getAsJsonArray("records").get(0)
                .getAsJsonObject().get("likeCount").getAsInt());

        // a publish block stops the publish: the block popup shows and nothing is sent
        Backend.blockAction(me, UserBlockAction.WAVE_PUBLISH.getValue(), "2099-01-01 00:00:00");
        String third = wave(me, "waves/d");
        UserWaveActivity blocked = waves(me);
        waitUntil(() -> UserSession.getBlockAction(UserBlockAction.WAVE_PUBLISH) != null);
        UserWaveDataBean unpublished = blocked.waveData.getData().get(0);
        assertEquals(third, unpublished.getUserWaveId());
        // After 500 ms of looper time nothing is published: neither the bean nor Backend's newest
        // record, which is third.
        menu(blocked, 0, R.id.share_button);
        advance(500);
        assertFalse(unpublished.isPublished());
        assertFalse(backendGet(me, "system/play/wave/" + me).getAsJsonArray("records").get(0).getAsJsonObject()
                .get("published").getAsBoolean());
    }
}

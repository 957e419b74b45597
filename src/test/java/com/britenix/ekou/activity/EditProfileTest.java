/*
 * Exercises the profile editor end to end. Each picker row is confirmed with its default, and the
 * test waits until the saved value shows in UserSession before the backend profile is compared. A
 * voice-intro block set on the backend makes the voice row show a popup instead of a screen. A
 * gallery photo is then added through the camera picker and deleted again, checking that the
 * backend gallery and the session copy agree.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.britenix.ekou.constants.UserBlockAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sevenblock.uekou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.UserSession;
import standin.AppTest;
import standin.Backend;
import standin.ObjectStore;

public class EditProfileTest extends AppTest {

    static JsonArray gallery(String userId) {
        return Backend.profile(userId).getAsJsonArray("gallery");
    }

    static PopupWindow latestPopup() {
        // Popups are tracked on the application shadow, so this finds the latest one whichever
        // screen showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the row's picker, takes its value, and waits for the save to reach the session. */
    static void pick(EditUserProfileActivity edit, int row, java.util.concurrent.Callable<Boolean> saved) {
        edit.findViewById(row).performClick();
        CreateUserInfoTest.okLatestPicker();
        // The save is asynchronous, so the condition is polled, and the next row is opened only
        // after this value has landed.
        waitUntil(saved);
    }

    @Test
    public void galleryAndPickedValuesAreSavedAndBlockedActionShowsPopup() {
        String me = login("13800131006", "secret1");
        MainStartupTest.ready();
        // With love type 2 already in the session, confirming the love-type row must leave 2 on
        // the backend.
        UserSession.setLoveType(2);
        // The block ends far in the future, so it is active for the whole test.
        Backend.blockAction(me, UserBlockAction.UPLOAD_VOICE_INTRO.getValue(), "2099-01-01 00:00:00");
        EditUserProfileActivity edit = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        // The editor fetches block actions when it starts; the voice-row check below depends on
        // them having arrived.
        waitUntil(() -> UserSession.getBlockAction(UserBlockAction.UPLOAD_VOICE_INTRO) != null);
        while (shadowOf(edit).getNextStartedActivity() != null) {
            // MainActivity, started by the login
        }

        // The default picker values give a height of 175 and a weight of 60, as these conditions
        // expect.
        pick(edit, R.id.edit_height, () -> Integer.valueOf(175).equals(UserSession.getProfile().getHeight()));
        pick(edit, R.id.edit_weight, () -> Integer.valueOf(60).equals(UserSession.getProfile().getWeight()));
        pick(edit, R.id.edit_love_type, () -> "2".equals(Backend.profile(me).get("loveType").toString()));
        pick(edit, R.id.edit_age, () -> edit.birthDate.toString().equals(UserSession.getProfile().getBirthday()));
        pick(edit, R.id.edit_address, () -> UserSession.getProfile().getAddress() != null);
        JsonObject profile = Backend.profile(me);
        assertEquals(175, profile.get("height").getAsInt());
        assertEquals(60, profile.get("weight").getAsInt());
        assertEquals(edit.birthDate.toString(), profile.get("birthday").getAsString());
        // The address value is not fixed; only the backend and the session copy must agree.
        assertEquals(profile.get("address").getAsString(), UserSession.getProfile().getAddress());

        edit.findViewById(R.id.edit_voice_info_view).performClick();
        // With the block active, the voice row starts no activity and shows a popup instead.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertNotNull(latestPopup());
        assertTrue(latestPopup().isShowing());
        latestPopup().dismiss();

        edit.findViewById(R.id.gallery_container_2).performClick();
        CreateUserInfoTest.grant(edit);
        CreateUserInfoTest.answerPicker(edit);
        // The second gallery container is stored on the backend as slot 1.
        waitUntil(() -> gallery(me).size() == 1 && !UserSession.getProfile().getGallery().isEmpty());
        JsonObject slot = gallery(me).get(0).getAsJsonObject();
        assertEquals(1, slot.get("slot").getAsInt());
        assertTrue(ObjectStore.keys().contains(slot.get("imageUrl").getAsString()));
        assertEquals(slot.get("imageUrl").getAsString(), UserSession.getProfile().getGallery().get(0).getImageUrl());

        // Tapping a filled slot requests permissions again and shows a popup with a delete button
        // instead of the picker.
        edit.findViewById(R.id.gallery_container_2).performClick();
        CreateUserInfoTest.grant(edit);
        latestPopup().getContentView().findViewById(R.id.btn_delete_photo).performClick();
        // the app's profile follows the backend's answer
        waitUntil(() -> gallery(me).size() == 0 && UserSession.getProfile().getGallery().get(0).getImageUrl() == null);
    }
}

/*
 * Drives the profile-creation screen with Robolectric. The backend nickname of a logged-in user is
 * emptied, MainActivity then routes to CreateUserInfoActivity, and the test fills the form,
 * uploads an avatar and checks what the backend stored. The static helpers here answer the picker,
 * grant permissions, find a started activity and confirm the latest picker dialog, and
 * EditProfileTest reuses them. They must run in the app's order: the click that requests
 * permissions, then grant, then answerPicker, which consumes the next activity started for result.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.google.gson.JsonObject;
import com.sevenblock.uekou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.UserSession;
import standin.AppTest;
import standin.Backend;
import standin.ObjectStore;

public class CreateUserInfoTest extends AppTest {

    /** Answers the picker the app opened with a camera shot. */
    static void answerPicker(Activity activity) {
        // Taking the pending request consumes it, so this runs once per picker opened; the result
        // is returned against that request's intent so the activity's request code matches.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The shot comes back as a bitmap in the "data" extra; a blank 40 by 30 bitmap is enough
        // for the app to produce an avatar key later.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shot);
    }

    static void grant(Activity activity) {
        // Every permission from the last request is answered as granted, in the same order, and
        // that request's code is passed back so the activity's own handler accepts the answer.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] grants = new int[asked.length];
        java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, grants);
    }

    /** Waits until the activity starts one of the type (others it started are passed over) and returns its intent. */
    static Intent started(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll drains the queue of started activities, so intents of other types are
            // consumed here and cannot be looked up afterwards.
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * This assumes the latest dialog is a ModalDialog; OK accepts the picker's default, which for
     * height ends up as 175 in the saved profile.
     */
    static void okLatestPicker() {
        ((ModalDialog) ShadowDialog.getLatestDialog()).getOkView().performClick();
    }

    @Test
    public void completesProfileWithAvatarAndOpensMain() throws Exception {
        String userId = login("13800131003", "secret1");
        // An empty nickname on the backend is what makes startup send the user to the create
        // screen.
        MainStartupTest.post(userId, "system/user/nickname", "nickname=");
        MainActivity main = MainStartupTest.startMain(true);
        Intent gate = started(main, CreateUserInfoActivity.class);
        waitUntil(() -> UserSession.getOssToken() != null);
        CreateUserInfoActivity create = Robolectric.buildActivity(CreateUserInfoActivity.class, gate).setup().get();
        // A nickname of only spaces is rejected like an empty one: the tip toast shows and nothing
        // is started.
        create.nicknameEdit.setText("  ");
        create.findViewById(R.id.submit_user_info).performClick();
        assertEquals(create.getString(R.string.empty_user_nickname_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).peekNextStartedActivity());

        create.findViewById(R.id.upload_avatar).performClick();
        grant(create);
        answerPicker(create);
        create.nicknameEdit.setText("Neo");
        create.findViewById(R.id.check_male_label).performClick();
        create.findViewById(R.id.love_type_selector).performClick();
        okLatestPicker();
        create.findViewById(R.id.edit_height).performClick();
        okLatestPicker();
        // a failed avatar upload is told, and a second submit saves
        String endpoint = System.getProperty(ObjectStore.ENDPOINT_KEY);
        // The old endpoint is kept so it can be put back once the failure toast is seen, letting
        // the second submit reach the store.
        System.setProperty(ObjectStore.ENDPOINT_KEY, "http://127.0.0.1:9");
        create.findViewById(R.id.submit_user_info).performClick();
        waitUntil(() -> create.getString(R.string.failed_to_upload_avatar).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty(ObjectStore.ENDPOINT_KEY, endpoint);
        Thread.sleep(600);
        create.findViewById(R.id.submit_user_info).performClick();

        started(create, MainActivity.class);
        // The create screen finishes once main is opened, so it is not left underneath.
        assertTrue(create.isFinishing());
        JsonObject profile = Backend.profile(userId);
        assertEquals("Neo", profile.get("nickname").getAsString());
        assertEquals(175, profile.get("height").getAsInt());
        // Gender and love type are compared with the values the activity holds, since the pickers
        // chose them.
        assertEquals(create.gender.getValue(), profile.get("gender").getAsInt());
        assertEquals(create.loveType.getValue(), profile.get("loveType").getAsInt());
        assertEquals(create.avatarKey, profile.get("avatar").getAsString());
        // The profile's avatar key must also exist in ObjectStore, which shows that the retried
        // upload went through.
        assertTrue(ObjectStore.keys().contains(create.avatarKey));
    }

    @Test
    public void submitWithoutGenderAsksForIt() {
        // Built without an intent. Love type is also unset here, so the gender tip shows that
        // gender is checked first.
        CreateUserInfoActivity create = Robolectric.buildActivity(CreateUserInfoActivity.class).setup().get();
        create.nicknameEdit.setText("Neo");
        create.findViewById(R.id.edit_height).performClick();
        okLatestPicker();
        create.findViewById(R.id.submit_user_info).performClick();
        assertEquals(create.getString(R.string.empty_user_gender_tip), ShadowToast.getTextOfLatestToast());
    }
}

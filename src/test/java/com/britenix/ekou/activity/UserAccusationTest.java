/*
 * Tests the report screen against Backend and ObjectStore. Submitting without a reason shows a
 * tip. Each picked screenshot is uploaded as one new object, and deleting a screenshot moves the
 * ones after it forward. A valid report is then posted with the reported love id, the reason's
 * index and the kept screenshot's key. rowOf finds a reason row by its text. addScreenshot reuses
 * CreateUserInfoTest's permission grant and picker answer.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britenix.ekou.ui.TitleBar;
import com.google.gson.JsonObject;
import com.sevenblock.uekou.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.Backend;
import standin.ObjectStore;

public class UserAccusationTest extends AppTest {

    static View rowOf(View root, String text) {
        // Searches depth-first and returns the parent of the first TextView whose text equals the
        // given text exactly, or null if there is none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void addScreenshot(UserAccusationActivity report, int slot) {
        // Counting the keys first lets the wait below look for exactly one new upload.
        int before = ObjectStore.keys().size();
        report.screenshotViews.get(slot).findViewById(R.id.image_content).performClick();
        CreateUserInfoTest.grant(report);
        CreateUserInfoTest.answerPicker(report);
        // the next pick waits, as a person does, until the upload's progress dialog has gone
        waitUntil(() -> ObjectStore.keys().size() == before + 1
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        advance(100);
    }

    @Test
    public void reasonAndScreenshotsArePosted() throws Exception {
        login("13800131008", "secret1");
        MainStartupTest.ready();
        String bob = Backend.addUser(86, "13800131018", "secret2", "Bob");
        UserAccusationActivity report = Robolectric.buildActivity(UserAccusationActivity.class,
                new Intent().putExtra("extra.accusation_user_id", Backend.loveId(bob))).setup().get();
        View submit = ((TitleBar) report.findViewById(R.id.title_bar)).rightLayout;

        // With no reason chosen, submitting shows the invalid-reason tip.
        submit.performClick();
        assertEquals(report.getString(R.string.accusation_reason_invalid_tip), ShadowToast.getTextOfLatestToast());

        addScreenshot(report, 0);
        addScreenshot(report, 1);
        // The first of each selected pair is the uploaded object's key; deleting slot 0 moves the
        // second screenshot to index 0.
        String kept = report.selectedImages.get(1).first;
        report.screenshotViews.get(0).findViewById(R.id.delete_icon).performClick();
        assertEquals(1, report.selectedImages.size());
        assertEquals(kept, report.selectedImages.get(0).first);

        // The reason at index 1 of accusation_type is chosen, and the posted report carries reason
        // 1.
        rowOf(report.reasonList, report.getResources().getStringArray(R.array.accusation_type)[1])
                .findViewById(R.id.selected).performClick();
        advance(1000);
        // ClickUtils drops a second tap on the same view within its interval of real time
        Thread.sleep(1100);
        submit.performClick();
        waitUntil(report::isFinishing);
        assertEquals(report.getString(R.string.submit_accusation_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> accusations = Backend.accusations();
        assertEquals(1, accusations.size());
        assertEquals(Backend.loveId(bob), accusations.get(0).get("userLoveId").getAsString());
        assertEquals(1, accusations.get(0).get("reason").getAsInt());
        // The posted report's only screenshot is the kept key, and that object is still stored.
        assertEquals(kept, accusations.get(0).get("screenshot0").getAsString());
        assertTrue(ObjectStore.keys().contains(kept));
    }
}

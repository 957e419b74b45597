/*
 * Runs the three account screens that fetch an SMS code from the backend and submit it. Each test
 * taps fetch through fetchCode, which waits until the backend holds a code of the expected type
 * and the button is disabled. The test then types the backend's code, confirms the hint dialog,
 * and checks the backend and the logout. Refused numbers and codes are checked by their toasts,
 * with 600 ms of real sleep before a repeated tap so the click debounce lets it through.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import app.util2.PrefUtils;

import com.britenix.ekou.ui.CustomHintOKDialog;
import com.sevenblock.uekou.R;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import app.core.AppContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.Backend;

/** Reset password, change mobile and delete account: each asks the backend for an SMS code of its type. */
public class AccountSmsActivitiesTest extends AppTest {

    /** The host creates the Application for each test, the app registers its context once per process. */
    @After
    public void releaseApp() {
        // Unregistering the app context from the default bus lets the next test's Application
        // register it again; EventBus throws when a subscriber is registered twice.
        EventBus.getDefault().unregister(AppContext.getInstance());
    }

    /** Waits for the app's hint dialog and taps its confirm button. */
    static void confirmHint() {
        // Polls until the latest dialog is a showing hint dialog, since another dialog may be the
        // latest while the request runs.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CustomHintOKDialog && d.isShowing();
        });
        ((CustomHintOKDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
    }

    /** The screen opened by logout: Login on a cleared task, with the session's prefs gone. */
    static void assertLoggedOut(Intent next) {
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the task holds only the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", PrefUtils.getString("access.token"));
    }

    private static void fetchCode(TextView button, String mobile, int type) {
        button.performClick();
        // Both must hold: the code reached the backend, and the button was disabled after the
        // send.
        waitUntil(() -> Backend.smsCode(mobile, type) != null && !button.isEnabled());
    }

    @Test
    public void resetPasswordWithSmsType1() {
        Backend.addUser(86, "13800160201", "oldpass16", "Reset");
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        reset.phoneEditText.setText("13800160201");
        fetchCode(reset.fetchSmsCodeButton, "13800160201", 1);
        reset.passwordEditText.setText("newpass16");
        // The backend's stored code of type 1 is typed back, as a user reading the SMS would.
        reset.smsCodeEditText.setText(Backend.smsCode("13800160201", 1));
        reset.findViewById(R.id.reset_password).performClick();
        confirmHint();
        assertTrue(reset.isFinishing());

        PrefUtils.putBoolean("first.time.open.app", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logging in with the new password shows the reset reached the backend.
        RegisterActivityTest.loginWith(login, "13800160201", "newpass16");
    }

    @Test
    public void changeMobileInTwoStepsThenLogout() throws InterruptedException {
        String userId = login("13800160202", "secret16");
        ChangeMobileActivity first = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        first.phoneEdit.setText("13800160202");
        fetchCode(first.fetchCodeButton, "13800160202", 2);
        first.smsCodeEdit.setText(Backend.smsCode("13800160202", 2));
        first.confirmButton.performClick();
        // follow builds the activity that first started; the same class now shows the second step
        // with the new-mobile title.
        ChangeMobileActivity second = (ChangeMobileActivity) follow(first);
        assertEquals(second.getString(R.string.new_mobile),
                ((TextView) second.findViewById(R.id.mobile_title)).getText().toString());
        // a number that is already taken is refused, and the fetch button can be tapped again
        second.phoneEdit.setText("13800160202");
        // The current number is taken, so the backend refuses it and the button stays enabled.
        second.fetchCodeButton.performClick();
        waitUntil(() -> "mobile already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(second.fetchCodeButton.isEnabled());
        // Waits 600 ms of real time so the next tap on the same button is not dropped by
        // ClickUtils.
        Thread.sleep(600);
        second.phoneEdit.setText("13800160203");
        // The new number gets a code of type 3, while the old one got type 2.
        fetchCode(second.fetchCodeButton, "13800160203", 3);
        // one wrong new code first: the retry with both right codes still works
        String code = Backend.smsCode("13800160203", 3);
        // A code sure to differ from the real one: 111111 if the real code is 000000, otherwise
        // 000000.
        second.smsCodeEdit.setText(code.equals("000000") ? "111111" : "000000");
        second.confirmButton.performClick();
        waitUntil(() -> "wrong SMS code".equals(ShadowToast.getTextOfLatestToast()));
        // ClickUtils drops a second tap on the same view within its interval of real time
        Thread.sleep(600);
        second.smsCodeEdit.setText(code);
        second.confirmButton.performClick();
        confirmHint();
        // The user id now belongs to the new number.
        assertEquals(userId, Backend.userIdByMobile("13800160203"));
        assertLoggedOut(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void deleteAccountWithSmsType4ThenLogout() throws InterruptedException {
        login("13800160204", "secret16");
        UnregisterAccountWarningActivity warning = Robolectric.buildActivity(UnregisterAccountWarningActivity.class).setup().get();
        warning.findViewById(R.id.confirm_button).performClick();
        UnregisterAccountActivity delete = (UnregisterAccountActivity) follow(warning);
        // a mistyped number is refused, and the fetch button can be tapped again
        delete.phoneInput.setText("13800160205");
        delete.fetchCodeButton.performClick();
        waitUntil(() -> "user not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(delete.fetchCodeButton.isEnabled());
        Thread.sleep(600);
        delete.phoneInput.setText("13800160204");
        fetchCode(delete.fetchCodeButton, "13800160204", 4);
        delete.smsCodeInput.setText(Backend.smsCode("13800160204", 4));
        delete.findViewById(R.id.confirm_button).performClick();
        confirmHint();
        // Deletion leaves no user behind the number.
        assertNull(Backend.userIdByMobile("13800160204"));
        assertLoggedOut(shadowOf(delete).getNextStartedActivity());
    }
}

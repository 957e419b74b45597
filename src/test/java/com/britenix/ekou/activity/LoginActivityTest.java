/*
 * Tests the login screen: the first-launch privacy prompt and its agreement link, a password login
 * that stores the token and starts the refresh timer, and each input rule with its toast. The
 * prompt's answer is kept under the preference "first.time.open.app", so one test removes it to
 * see the prompt again and another sets it to skip the prompt. submit fills the form and taps
 * login, and the app context's EventBus registration is undone after every test.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.action.PrivacyPromptDialog;
import app.core.AppContext;
import app.core.UserSession;
import app.util2.ClickUtils;
import app.util2.PrefUtils;

import com.britenix.ekou.view.HookCheckBox;
import com.sevenblock.uekou.R;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.Backend;

public class LoginActivityTest extends AppTest {

    /** The host creates the Application for each test, the app registers its context once per process. */
    @After
    public void releaseApp() {
        EventBus.getDefault().unregister(AppContext.getInstance());
    }

    private static PrivacyPromptDialog shownPrompt(LoginActivity login) {
        // The prompt is shown through posted work, so the clock is moved 100 ms before the latest
        // popup is read.
        advance(100);
        PrivacyPromptDialog prompt = (PrivacyPromptDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    /** Fills the login form and taps the login button (the fast-click guard is reset first). */
    static void submit(LoginActivity login, String phone, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.login_edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        ((HookCheckBox) login.findViewById(R.id.login_img_select)).setChecked(agreed);
        // -1 is View.NO_ID, so it matches no button and the next tap is never taken as a repeat.
        ClickUtils.lastClickId = -1;
        login.findViewById(R.id.login_button_group).performClick();
    }

    @Test
    public void privacyPromptAgreeStaysDenyLeaves() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreements line begins with the prepended phrase, a space, then the user agreement
        // text.
        assertTrue(((TextView) login.findViewById(R.id.login_tv_agreements)).getText().toString().startsWith(
                login.getString(R.string.agree_prepend) + " " + login.getString(R.string.user_agreement)));
        PrivacyPromptDialog prompt = shownPrompt(login);
        // The agreement link opens the agreement to read, without its agree/deny buttons.
        Spanned text = (Spanned) prompt.promptContent.getText();
        // The second clickable span in the prompt text is the one expected to open
        // AgreementPromptActivity.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(prompt.promptContent);
        Intent read = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementPromptActivity.class.getName(), read.getComponent().getClassName());
        AgreementPromptActivity agreement = Robolectric.buildActivity(AgreementPromptActivity.class, read).setup().get();
        // Opened only for reading, the agreement hides its button group.
        assertEquals(View.GONE, agreement.buttonGroup.getVisibility());

        // Agreeing dismisses the prompt, keeps the login screen open and stores true.
        prompt.positiveButton.performClick();
        assertFalse(prompt.isShowing());
        assertFalse(login.isFinishing());
        assertTrue(PrefUtils.getBoolean("first.time.open.app"));

        PrefUtils.remove("first.time.open.app");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Denying finishes the screen and leaves the flag false.
        shownPrompt(again).denyButton.performClick();
        assertTrue(again.isFinishing());
        assertFalse(PrefUtils.getBoolean("first.time.open.app"));
    }

    @Test
    public void passwordLoginSavesTokenStartsJobsOpensMain() {
        login("13800160001", "secret16");
        assertFalse(PrefUtils.getString("access.token").isEmpty());
        // The session's user name is the phone number itself.
        assertEquals("13800160001", UserSession.getUserName());
        assertNotNull(AppContext.getInstance().refreshTimer);
    }

    @Test
    public void wrongInputShowsItsMessageAndStays() {
        // The account exists with password right16, so only the wrong-password case reaches the
        // backend.
        Backend.addUser(86, "13800160002", "right16", "Wrong");
        // Marking first launch as done keeps the privacy prompt from covering the form.
        PrefUtils.putBoolean("first.time.open.app", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One rule per submit, in this order: empty phone, too-short phone, empty password, then a
        // five-character password rejected for its length.
        submit(login, "", "right16", true);
        assertEquals(login.getString(R.string.input_login_phonenumber), ShadowToast.getTextOfLatestToast());
        submit(login, "1380016", "right16", true);
        assertEquals(login.getString(R.string.enter_correct_mobile_number), ShadowToast.getTextOfLatestToast());
        submit(login, "13800160002", "", true);
        assertEquals(login.getString(R.string.input_login_password), ShadowToast.getTextOfLatestToast());
        submit(login, "13800160002", "12345", true);
        assertEquals(login.getString(R.string.password_length_error), ShadowToast.getTextOfLatestToast());
        // Unchecked agreement blocks the login without any toast, which the unchanged toast count
        // shows.
        int toasts = ShadowToast.shownToastCount();
        submit(login, "13800160002", "right16", false);
        assertEquals(toasts, ShadowToast.shownToastCount());
        submit(login, "13800160002", "wrong16", true);
        // The wrong password fails on the backend asynchronously, so the test waits for a new
        // toast, then checks that no screen opened and no token was stored.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertTrue(PrefUtils.getString("access.token").isEmpty());
    }
}

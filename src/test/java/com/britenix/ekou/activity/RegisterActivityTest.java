/*
 * Covers the way from the login screen to registration. The first-open flag makes the register
 * link ask for the agreement first: agreeing leads to RegisterActivity, while refusing closes
 * login. Registration fetches an SMS code with a 60 s resend countdown, creates the user on
 * Backend and returns to login with the phone filled in, after which loginWith signs in with the
 * new password.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.util2.PrefUtils;

import com.sevenblock.uekou.R;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import app.core.AppContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.AppTest;
import standin.Backend;

public class RegisterActivityTest extends AppTest {

    /** The host creates the Application for each test, the app registers its context once per process. */
    @After
    public void releaseApp() {
        // Leaves the default EventBus without AppContext, so the next test's Application can
        // register it again.
        EventBus.getDefault().unregister(AppContext.getInstance());
    }

    /** Logs in through an open login screen and waits for Main to be started. */
    static void loginWith(LoginActivity login, String phone, String password) {
        LoginActivityTest.submit(login, phone, password, true);
        waitUntil(() -> {
            // peek leaves the intent queued, so callers can still follow it afterwards.
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }

    @Test
    public void agreementSmsCodeRegisterThenLogin() {
        // The first-open flag makes the register link go through the agreement screen.
        PrefUtils.putBoolean("first.time.open.app", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_account).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).peekNextStartedActivityForResult();
        // Request code 256 is used and FLAG_ACTIVITY_NEW_TASK must be absent; an activity started
        // in a new task has its result cancelled at once instead of returned.
        assertEquals(256, asked.requestCode);
        assertEquals(0, asked.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        AgreementPromptActivity agreement = (AgreementPromptActivity) follow(login);
        agreement.findViewById(R.id.agree_button).performClick();
        // Agreeing sets result 1000 before RegisterActivity opens.
        assertEquals(1000, shadowOf(agreement).getResultCode());
        RegisterActivity register = (RegisterActivity) follow(agreement);

        register.phoneEdit.setText("13800160101");
        register.fetchCodeButton.performClick();
        String countdown = register.getString(R.string.fetch_sms_code_count_down);
        // The button first reads the countdown text with 60, and one second later with 59 while
        // disabled; after 60 s more it is enabled again.
        waitUntil(() -> String.format(countdown, 60L).equals(register.fetchCodeButton.getText().toString()));
        advance(1000);
        assertEquals(String.format(countdown, 59L), register.fetchCodeButton.getText().toString());
        assertFalse(register.fetchCodeButton.isEnabled());
        advance(60_000);
        assertTrue(register.fetchCodeButton.isEnabled());
        register.passwordEdit.setText("newpass16");
        // The code is taken from Backend for this phone.
        register.smsCodeEdit.setText(Backend.smsCode("13800160101", 0));
        register.findViewById(R.id.login_button_group).performClick();
        // Registration has succeeded once an activity is started and Backend knows the phone.
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertNotNull(Backend.userIdByMobile("13800160101"));

        LoginActivity back = (LoginActivity) follow(register);
        // The login screen opened after registering already has the phone filled in.
        assertEquals("13800160101", ((EditText) back.findViewById(R.id.login_edit_phone)).getText().toString());
        loginWith(back, "13800160101", "newpass16");
        // A stored access token shows that the login went through.
        assertFalse(PrefUtils.getString("access.token").isEmpty());
    }

    @Test
    public void denyingTheAgreementClosesLogin() {
        PrefUtils.putBoolean("first.time.open.app", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_account).performClick();
        AgreementPromptActivity agreement = (AgreementPromptActivity) follow(login);
        agreement.findViewById(R.id.deny_button).performClick();
        assertTrue(agreement.isFinishing());
        // The agreement's refusal result is handed back to login, which then finishes.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(agreement).getResultCode(), null);
        assertTrue(login.isFinishing());
    }
}

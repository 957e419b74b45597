/*
 * Resets a forgotten password using an SMS code tied to the phone number and the selected country.
 * The fetch button runs sendSmsCode, which checks the number, disables the button and requests a
 * code. Success starts a 60-second countdown that re-enables the button when it ends, and failure
 * re-enables it at once. The reset button runs resetPassword, which checks the phone, password and
 * code before calling the server. On success the phone number is saved as the user name and the
 * screen closes once the user confirms a dialog.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.module.country.picker.CountryCode;
import app.api.ApiClient;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.CustomHintOKDialog;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.CountrySelectView;
import app.callback.SubscriberCallback;
import app.core.UserSession;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The countdown lasts 60,000 ms and ticks every 1,000 ms, so the button label counts down
     * about once a second.
     */
    private static final int TIMER_DURATION = 60 * 1000;
    private static final int COUNT_DOWN_INTERVAL = 1000;

    public EditText phoneEditText;
    public EditText passwordEditText;
    public EditText smsCodeEditText;
    public TextView fetchSmsCodeButton;

    public CountrySelectView countrySelectView;

    public SubscriberCallback<Object> resetPasswordCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            // Reads the field again without trimming, so leading or trailing spaces typed by the
            // user are saved, unlike the trimmed number that was sent to the server.
            UserSession.saveUserName(phoneEditText.getText().toString());

            new CustomHintOKDialog(activityContext, getString(R.string.confirm_the_reset_password_fron_mobile), new CustomHintOKDialog.CustomHintOKListener() {
                @Override
                public void onConfirm() {
                    // The activity closes only when the dialog is confirmed, not as soon as the
                    // request succeeds.
                    finish();
                }
            }).show();
        }

        @Override
        public void onFailure(HttpFailedReason failedReason, Throwable throwable) {
            // Only ApiException failures show a message from this callback; other throwables are
            // not reported here.
            if (throwable instanceof ApiException) {
                ((ApiException) throwable).showError();
            }
        }
    };

    /*
     * 获取验证码倒计时
     */
    public final CountDownTimer countDownTimer =
            new CountDownTimer(TIMER_DURATION, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59,400 ms left shows as 59.
                    long second = millisUntilFinished / 1000;
                    String text =
                            String.format(
                                    getResources().getString(R.string.fetch_sms_code_count_down), second);
                    fetchSmsCodeButton.setText(text);
                }

                @Override
                public void onFinish() {
                    // Re-enables the button that was disabled while the code request was running
                    // and the countdown was going.
                    fetchSmsCodeButton.setEnabled(true);
                    fetchSmsCodeButton.setText(R.string.fetch_sms_code);
                }
            };

    public SubscriberCallback<Object> fetchSmsCodeCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            // The button was already disabled before the request; it stays disabled until onFinish
            // so a new code cannot be requested during the countdown.
            fetchSmsCodeButton.setEnabled(false);
            ToastUtils.showShortToast(getString(R.string.fetch_sms_code_success_tip));
            countDownTimer.start();
        }

        @Override
        public void onFailure(HttpFailedReason failedReason, Throwable throwable) {
            // On failure no countdown starts, so the button is enabled straight away and the user
            // can retry.
            fetchSmsCodeButton.setEnabled(true);

            if (throwable instanceof ApiException) {

                ApiException exception = (ApiException) throwable;

                // 短信验证码请求过于频繁
                if (ApiException.SMS_CODE_TOO_FREQUENT == exception.code) {
                    // A too-frequent request gets its own local message in place of the server's
                    // error text.
                    ToastUtils.showShortToastById(R.string.fetch_sms_code_too_fast);
                } else {
                    exception.showError();
                }
            }
        }
    };

    /**
     * Checks run in order: the number must be non-empty, then valid for the selected country. Each
     * failed check shows a toast and returns before any request is made.
     */
    public final void sendSmsCode() {
        String phoneNumber = phoneEditText.getText().toString().trim();
        if (AppUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(getString(R.string.input_phone));
            return;
        }

        CountryCode countryCode = countrySelectView.getSelectedCountry();

        // Validation uses the country chosen in the picker, so the same digits can pass for one
        // country and fail for another.
        if (AppUtils.isValidPhoneForCountry(countryCode, phoneNumber) == false) {
            ToastUtils.showShortToast(getString(R.string.enter_correct_mobile_number));
            return;
        }

        // Disabled before the request so repeated taps cannot start overlapping requests;
        // fetchSmsCodeCallback decides when it is enabled again.
        fetchSmsCodeButton.setEnabled(false);

        ProgressSubscriberWrapper<Object> wrapper =
                new ProgressSubscriberWrapper<>(this, true, fetchSmsCodeCallback, getLifecycle());

        // The dial code and the local number are sent as separate arguments.
        ApiClient.getInstance()
                .getSmsCode(countryCode.dialCode, phoneNumber, 1)
                .subscribe(wrapper);
    }

    /**
     * Validates the phone, password and SMS code in that order, stopping at the first failure with
     * a toast, then sends all three to the server. Unlike sendSmsCode, no country dial code is
     * passed.
     */
    public final void resetPassword() {
        String phoneNumber = phoneEditText.getText().toString().trim();
        if (AppUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(getString(R.string.input_login_phonenumber));
            return;
        }

        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(getString(R.string.input_login_password));
            return;
        }

        // The allowed length is 6 to 18 characters inclusive, counted after trimming: 5 characters
        // are rejected and 18 are accepted.
        if (password.length() < 6 || password.length() > 18) {
            ToastUtils.showShortToast(getString(R.string.password_length_error));
            return;
        }

        String smsCode = smsCodeEditText.getText().toString().trim();
        // Only emptiness is checked here; the code's length and format are left to the server.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showShortToast(getString(R.string.sms_code_length_error));
            return;
        }

        ProgressSubscriberWrapper<Object> wrapper =
                new ProgressSubscriberWrapper<>(this, true, resetPasswordCallback, getLifecycle());

        ApiClient.getInstance().resetPasswordByMobile(phoneNumber, password, smsCode).subscribe(wrapper);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        // Repeated taps on the same view are dropped by the fast-click check before any action
        // runs.
        if (ClickUtils.isFastClick(viewId)) {
            return;
        }

        if (viewId == R.id.reset_password) {
            resetPassword();
        } else if (viewId == R.id.fetch_sms_code) {
            sendSmsCode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every id looked up below, because the fields are used without
        // null checks.
        setContentView(R.layout.activity_forget_pwd);

        TitleBar titleBar = findViewById(R.id.title_bar);

        phoneEditText = findViewById(R.id.edit_phone);
        passwordEditText = findViewById(R.id.edit_pwd);
        smsCodeEditText = findViewById(R.id.sms_code);
        fetchSmsCodeButton = findViewById(R.id.fetch_sms_code);
        countrySelectView = findViewById(R.id.country_picker);

        // Both buttons share this activity's onClick, which dispatches on the view id.
        fetchSmsCodeButton.setOnClickListener(this);
        findViewById(R.id.reset_password).setOnClickListener(this);

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the activity's references to the callbacks. Any wrapper already created keeps the
        // callback object it was given, because only the field is cleared.
        fetchSmsCodeCallback = null;
        resetPasswordCallback = null;
    }
}

/*
 * Account deletion by SMS verification. The user picks a country, enters a phone number and
 * requests a code. A successful request disables the code button and starts a 60-second countdown
 * on it, which re-enables it at the end. Confirming sends the dial code, phone and code to the
 * unregister endpoint, and on success a hint dialog logs the user out when confirmed. Both buttons
 * share onClick, which filters fast repeat taps and validates the phone before either action.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.action.AppHelper;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.util2.ToastUtils;
import lib.core.app.dialog.DialogUtils;
import base.module.country.picker.CountryCode;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.CustomHintOKDialog;
import com.britenix.ekou.view.CountrySelectView;

public class UnregisterAccountActivity extends BaseActivity implements View.OnClickListener {

    public CountrySelectView countryPicker;
    public EditText phoneInput;
    public EditText smsCodeInput;
    public TextView fetchCodeButton;

    /**
     * The logout happens only when the user confirms the success dialog, not as soon as the
     * request succeeds.
     */
    public final SubscriberCallback<Object> unregisterCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            DialogUtils.showHint(getString(R.string.user_unregister_success), new CustomHintOKDialog.CustomHintOKListener() {
                @Override
                public void onConfirm() {
                    AppHelper.logout(UnregisterAccountActivity.this);
                }
            });
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            if (error instanceof ApiException) {
                ((ApiException) error).handle();
            }
        }
    };
    /**
     * Counts down 60 seconds in 1-second ticks. For example, 59,500 ms remaining shows 59, because
     * the division truncates.
     */
    public final CountDownTimer countdownTimer = new CountDownTimer(60000L,
            1000L) {
        @Override
        public void onFinish() {
            fetchCodeButton.setEnabled(true);
            fetchCodeButton.setText(R.string.fetch_sms_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long second = millisUntilFinished / 1000L;
            String msg = String.format(getResources().getString(R.string.fetch_sms_code_count_down), second);
            fetchCodeButton.setText(msg);
        }
    };

    public final SubscriberCallback<Object> fetchCodeCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            // The button is already disabled by requestSmsCode. It stays disabled until the
            // countdown's onFinish.
            fetchCodeButton.setEnabled(false);
            ToastUtils.showShortToast(getString(R.string.fetch_sms_code_success_tip));
            countdownTimer.start();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            // Re-enabled on failure so another code can be requested.
            fetchCodeButton.setEnabled(true);
            if (error instanceof ApiException) {
                ((ApiException) error).handle();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregister_account);

        countryPicker = findViewById(R.id.country_picker);
        phoneInput = findViewById(R.id.login_edit_phone);
        fetchCodeButton = findViewById(R.id.fetch_register_code);
        smsCodeInput = findViewById(R.id.register_sms_code);

        findViewById(R.id.confirm_button).setOnClickListener(this);
        fetchCodeButton.setOnClickListener(this);

        countryPicker.setDarkMode(true);

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoStatusBarDarkModeEnable(true, 0f)
                .titleBar(R.id.title_bar, false)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer before super.onDestroy so no tick or finish touches the button after
        // the screen is gone.
        countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Fast-click filtering is keyed by view id, so a quick tap on one button does not block a
        // tap on the other.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        CountryCode currentCountry = countryPicker.getSelectedCountry();
        // The phone is checked against the selected country before either action. A bad number
        // shows a toast and sends nothing.
        if (!AppUtils.isValidPhoneForCountry(currentCountry, phone)) {
            ToastUtils.showShortToast(getString(R.string.enter_correct_mobile_number));
            return;
        }
        if (v.getId() == R.id.confirm_button) {
            String code = smsCodeInput.getText().toString().trim();
            // An empty code is ignored with no message.
            if (!AppUtils.isEmpty(code)) {
                submitUnregister(currentCountry.dialCode, phone, code);
            }
        } else if (v.getId() == R.id.fetch_register_code) {
            requestSmsCode();
        }
    }

    /**
     * Run from onClick after its own validation, this repeats the checks and adds an explicit
     * empty-phone toast.
     */
    public final void requestSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        if (AppUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(getString(R.string.input_login_phonenumber));
            return;
        }
        CountryCode currentCountry = countryPicker.getSelectedCountry();
        if (!AppUtils.isValidPhoneForCountry(currentCountry, phone)) {
            ToastUtils.showShortToast(getString(R.string.enter_correct_mobile_number));
            return;
        }
        // Disabled before the request goes out, so repeated taps cannot send more requests while
        // one is pending. fetchCodeCallback re-enables it on failure.
        fetchCodeButton.setEnabled(false);
        final ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(this,
                true,
                fetchCodeCallback,
                getLifecycle());
        // 4.注销验证码
        ApiClient.getInstance()
                .getSmsCode(currentCountry.dialCode, phone, 4)
                .subscribe(wrapper);

    }

    /**
     * areaCode is the selected country's dialCode.
     */
    public final void submitUnregister(int areaCode, String phone, String verificationCode) {
        // Sends the request through the shared unregisterCallback. Success and failure handling
        // both live there.
        final ProgressSubscriberWrapper<Object> subscriberWrapper = new ProgressSubscriberWrapper<>(this,
                true,
                unregisterCallback,
                getLifecycle());
        ApiClient.getInstance()
                .unregisterAccount(areaCode, phone, verificationCode)
                .subscribe(subscriberWrapper);
    }

}

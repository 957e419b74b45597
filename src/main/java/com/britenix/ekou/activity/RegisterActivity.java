/*
 * Registers an account by mobile number, password and SMS code, with the country taken from a
 * picker. Tapping the code button checks the phone number, disables the button and asks the server
 * to send a code; success starts a 60 second countdown on the button and failure enables it again.
 * The register button validates each field in turn and, only if all pass, sends dial code, phone,
 * password and code. Success saves the phone as the user name and moves to the login screen. Every
 * tap first goes through a per-view fast-click filter.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.core.UserSession;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.module.core.data.util.KeyboardUtils;
import app.util2.ToastUtils;

import base.module.country.picker.CountryCode;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.CountrySelectView;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneEdit;
    public CountrySelectView countryPicker;
    public EditText smsCodeEdit;
    public EditText passwordEdit;
    public TextView fetchCodeButton;
    public TextView loginAccountText;
    public TitleBar titleBar;

    /**
     * Set by register and sendSmsCode before any validation; registerCallback later saves it as
     * the user name.
     */
    public String phoneNumber;
    public String password;
    public String smsCode;



    /**
     * Counts down 60 seconds in 1 second steps; it is started only after the server accepts a code
     * request.
     */
    public final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 59400 ms left shows 59.
            long time = millisUntilFinished / 1000;
            String tips = String.format(getResources().getString(R.string.fetch_sms_code_count_down), time);
            fetchCodeButton.setText(tips);
        }

        @Override
        public void onFinish() {
            // After the full 60 seconds the button becomes usable again and shows its normal
            // label.
            fetchCodeButton.setEnabled(true);
            fetchCodeButton.setText(R.string.fetch_sms_code);
        }
    };

    public SubscriberCallback<Object> registerCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            UserSession.saveUserName(phoneNumber);
            ToastUtils.showShortToastById(R.string.register_success);
            navigateTo(LoginActivity.class);
            finish();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            if (error instanceof ApiException) {
                ApiException exception = (ApiException) error;
                exception.showError();
            }
        }
    };

    public SubscriberCallback<Object> sendCodeCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            // Keeps the button disabled for the whole countdown; the timer's onFinish is what
            // enables it again.
            fetchCodeButton.setEnabled(false);

            ToastUtils.showShortToast(getString(R.string.fetch_sms_code_success_tip));
            countDownTimer.start();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            // 请求失败后允许重新获取验证码
            fetchCodeButton.setEnabled(true);
            if (error instanceof ApiException) {
                ApiException exception = (ApiException) error;
                exception.showError();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Keeps the soft keyboard from opening on its own when the window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();
    }

    @Override
    public void onDestroy() {
        // Cancelled before destroy so no later tick writes to the button of a finished screen.
        countDownTimer.cancel();
        super.onDestroy();

        registerCallback = null;
        sendCodeCallback = null;
    }

    public final void initViews(){
        titleBar = findViewById(R.id.lv_title_bar);
        phoneEdit = findViewById(R.id.register_edit_phone);
        passwordEdit = findViewById(R.id.register_edit_pwd);
        fetchCodeButton = findViewById(R.id.fetch_register_code);
        smsCodeEdit = findViewById(R.id.register_sms_code);
        loginAccountText = findViewById(R.id.login_register_account);
        countryPicker = findViewById(R.id.country_picker);
        findViewById(R.id.login_button_group).setOnClickListener(this);
        findViewById(R.id.fetch_register_code).setOnClickListener(this);
        findViewById(R.id.login_register_account).setOnClickListener(this);

        KeyboardUtils.showKeyboard(phoneEdit);

        SpannableString hasAccount = new SpannableString(getString(R.string.has_account));
        // Colors the whole has_account text; the go_back_login text appended after it has no span
        // and keeps the view's own color.
        hasAccount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryLight)), 0, hasAccount.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append adds to any text the view already holds from the layout.
        loginAccountText.append(hasAccount);

        SpannableString goBackLogin = new SpannableString(getString(R.string.go_back_login));
        loginAccountText.append(goBackLogin);

        ImmersionBar.with(this).transparentStatusBar().titleBar(titleBar,false).navigationBarColor(R.color.colorPrimary).init();

    }

    public final void register() {
        // Trimmed, so spaces around the number never count toward it.
        phoneNumber = phoneEdit.getText().toString().trim();
        if (AppUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(getString(R.string.input_login_phonenumber));
            return;
        }

        CountryCode country = countryPicker.getSelectedCountry();
        // The country chosen in the picker decides which phone numbers pass, and its dial code is
        // sent with the request.
        if (!AppUtils.isValidPhoneForCountry(country, phoneNumber)) {
            ToastUtils.showShortToast(getString(R.string.enter_correct_mobile_number));
            return;
        }

        password = passwordEdit.getText().toString().trim();
        if(TextUtils.isEmpty(password)){
            ToastUtils.showShortToast(getString(R.string.input_login_password));
            return;
        }

        // Length is checked after trimming: 6 to 18 characters pass, so 5 fails and 18 passes.
        if (!(password.length() >= 6 && password.length() <= 18)) {
            ToastUtils.showShortToast(getString(R.string.password_length_error));
            return;
        }

        smsCode = smsCodeEdit.getText().toString().trim();
        // Only emptiness is checked for the code; whether it matches is left to the server.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showShortToast(getString(R.string.sms_code_length_error));
            return;
        }

        // Reached only if every check above passed, in this order.
        ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(this, true, registerCallback, getLifecycle());
        ApiClient.getInstance().registerByMobile(country.dialCode, phoneNumber, password, smsCode).subscribe(wrapper);
    }

    public final void sendSmsCode() {
        phoneNumber = phoneEdit.getText().toString().trim();
        if (AppUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShortToast(getString(R.string.input_login_phonenumber));
            return;
        }

        CountryCode country = countryPicker.getSelectedCountry();
        if (!AppUtils.isValidPhoneForCountry(country, phoneNumber)) {
            ToastUtils.showShortToast(getString(R.string.enter_correct_mobile_number));
            return;
        }

        // Disabled before the request so a second code cannot be asked for while one is in flight;
        // the callback then keeps it disabled or enables it again.
        fetchCodeButton.setEnabled(false);
        ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(this, true, sendCodeCallback, getLifecycle());
        ApiClient.getInstance().getSmsCode(country.dialCode, phoneNumber, 0).subscribe(wrapper);
    }

    @Override
    public void onClick(View v) {
        // A fast repeat on the same view id is ignored before any action runs.
        if(ClickUtils.isFastClick(v.getId())){
            return;
        }
        switch (v.getId()) {
            case R.id.login_button_group: {
                register();
                break;
            }
            case R.id.fetch_register_code: {
                sendSmsCode();
                break;
            }
            case R.id.login_register_account: {
                // Opens login and closes this screen, so the register screen does not stay behind
                // it.
                navigateTo(LoginActivity.class);
                finish();
            }
            default:
                break;
        }
    }
}

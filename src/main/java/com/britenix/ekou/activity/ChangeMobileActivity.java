/*
 * Runs a two-step phone number change using two instances of this activity. The first, launched
 * without extras, verifies the current number with an SMS code (action 2) and on confirm starts a
 * second instance carrying that number, area code and code as extras. The second, recognised by a
 * non-empty old mobile, verifies the new number (action 3) and sends old and new details to the
 * change-mobile API; on success a hint dialog leads to logout. A 60-second countdown locks the
 * fetch-code button after each code is sent.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.action.AppHelper;
import app.api.ApiClient;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.util2.ToastUtils;
import lib.core.app.dialog.DialogUtils;
import app.callback.SubscriberCallback;
import base.module.country.picker.CountryCode;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.CustomHintOKDialog;
import com.britenix.ekou.view.CountrySelectView;

public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener {
    public EditText phoneEdit;
    public CountrySelectView countrySelector;
    public TextView fetchCodeButton;
    public EditText smsCodeEdit;
    public TextView confirmButton;

    public String oldMobile, oldSmsCode;
    public int oldAreaCode;
    public boolean isNewMobileStep;

    public final SubscriberCallback<Object> changeMobileCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            // After a successful change, the dialog's confirm logs the user out through
            // AppHelper.logout.
            DialogUtils.showHint(getString(R.string.change_mobile_success_tip), new CustomHintOKDialog.CustomHintOKListener() {
                @Override
                public void onConfirm() {
                    AppHelper.logout(ChangeMobileActivity.this);
                }
            });

        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable throwable) {
            // Only ApiException failures display an error from this callback.
            if (throwable instanceof ApiException) {
                ((ApiException) throwable).showError();
            }
        }
    };

    public final void changeMobile(int oldAreaCode, String oldMobile, String oldSmsCode, int areaCode, String newMobile, String newSmsCode) {
        ProgressSubscriberWrapper<Object> progressSubscriber = new ProgressSubscriberWrapper<>(this, true, changeMobileCallback, getLifecycle());
        // Results come back through changeMobileCallback.
        ApiClient.getInstance().changeMobile(oldAreaCode, oldMobile, oldSmsCode, areaCode, newMobile, newSmsCode).subscribe(progressSubscriber);
    }


    /**
     * Counts down 60 s in 1 s ticks; each tick shows the whole seconds left by integer division,
     * e.g. 42500 ms remaining displays 42.
     */
    public final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long time = millisUntilFinished / 1000;
            String leftTime = String.format(getResources().getString(R.string.fetch_sms_code_count_down), time);
            fetchCodeButton.setText(leftTime);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again and gets its original label
            // back.
            fetchCodeButton.setEnabled(true);
            fetchCodeButton.setText(R.string.fetch_sms_code);
        }
    };

    public final SubscriberCallback<Object> sendCodeCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            // The button is already disabled by requestSmsCode; the countdown keeps it locked
            // until onFinish.
            fetchCodeButton.setEnabled(false);
            ToastUtils.showShortToast(getString(R.string.fetch_sms_code_success_tip));
            countDownTimer.start();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable throwable) {
            // Re-enabled on failure so another code can be requested.
            fetchCodeButton.setEnabled(true);
            if (throwable instanceof ApiException) {
                ((ApiException) throwable).showError();
            }
        }
    };

    /**
     * Checks that the typed number is present and valid for the selected country, showing a toast
     * and stopping otherwise, before asking for a code.
     */
    public final void requestSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (AppUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(getString(R.string.input_login_phonenumber));
            return;
        }
        CountryCode countryCode = countrySelector.getSelectedCountry();
        if (!AppUtils.isValidPhoneForCountry(countryCode, phone)) {
            ToastUtils.showShortToast(getString(R.string.enter_correct_mobile_number));
            return;
        }
        // Disabled before the request so repeated taps can't send several codes; the callbacks
        // decide when it comes back.
        fetchCodeButton.setEnabled(false);
        ProgressSubscriberWrapper<Object> progressSubscriber = new ProgressSubscriberWrapper<>(this, true, sendCodeCallback, getLifecycle());
        // Action 3 asks for a code for the new number in the second step, action 2 for the current
        // number in the first.
        int action = isNewMobileStep ? 3 : 2;
        ApiClient.getInstance().getSmsCode(countryCode.dialCode, phone, action).subscribe(progressSubscriber);
    }

    public final void updateTitleAndButton() {
        TextView titleView = findViewById(R.id.mobile_title);
        if (isNewMobileStep) {
            titleView.setText(R.string.new_mobile);
            confirmButton.setText(R.string.confirm_change_mobile);
        } else {
            titleView.setText(R.string.mobile);
            confirmButton.setText(R.string.next_step);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks from writing to the button after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        Intent intent = getIntent();
        oldMobile = intent.getStringExtra("extra.old.mobile");
        oldSmsCode = intent.getStringExtra("extra.old.sms.code");
        // -1 when the extra is absent, which is the case on the first step.
        oldAreaCode = intent.getIntExtra("extra.old.area.code", -1);
        // The presence of the old number is the only signal that this is the second step.
        isNewMobileStep = !AppUtils.isEmpty(oldMobile);
        phoneEdit = findViewById(R.id.login_edit_phone);
        countrySelector = findViewById(R.id.country_picker);
        fetchCodeButton = findViewById(R.id.fetch_register_code);
        smsCodeEdit = findViewById(R.id.register_sms_code);
        confirmButton = findViewById(R.id.confirm_button);
        countrySelector.setDarkMode(true);
        confirmButton.setOnClickListener(this);
        fetchCodeButton.setOnClickListener(this);
        // Must follow the findViewById calls because it writes to confirmButton.
        updateTitleAndButton();
        ImmersionBar.with(this).statusBarColor(R.color.white).autoStatusBarDarkModeEnable(true, 0.0f)
                .titleBar(R.id.title_bar, false)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ClickUtils.isFastClick(id)) {
            return;
        }
        String newPhoneNumber = phoneEdit.getText().toString().trim();
        // An empty phone field ends the click here for both buttons, before requestSmsCode's own
        // empty check and toast.
        if (AppUtils.isEmpty(newPhoneNumber)) return;
        int newAreaCode = countrySelector.getSelectedCountry().dialCode;
        if (id == R.id.confirm_button) {
            String newSmsCode = smsCodeEdit.getText().toString().trim();
            // Confirm also needs a non-empty code; nothing is shown when it is missing.
            if (AppUtils.isEmpty(newSmsCode)) return;
            if (!isNewMobileStep) {
                // The first step does not finish, so backing out of the second step returns to it.
                Intent intent = new Intent(this, ChangeMobileActivity.class);
                intent.putExtra("extra.old.sms.code", newSmsCode);
                intent.putExtra("extra.old.area.code", newAreaCode);
                intent.putExtra("extra.old.mobile", newPhoneNumber);
                startActivity(intent);
            } else {
                // Old details come from this instance's extras, new ones from the fields just
                // read.
                changeMobile(oldAreaCode, oldMobile, oldSmsCode, newAreaCode, newPhoneNumber, newSmsCode);
            }
        } else if (id == R.id.fetch_register_code) {
            requestSmsCode();
        }
    }
}

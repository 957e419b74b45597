/*
 * Signs the user in with a phone number and password. doLogin checks the input in a fixed order:
 * fast clicks, empty phone, a phone valid for the picked country, an empty password, a length of 6
 * to 18 characters, then the agreement box. It then adds the country code and sends the login. On
 * success loginCallback saves that phone as the user name and opens MainActivity. The agreement
 * line is built from spans with two tappable links. onResume fills in the saved user name and,
 * until the first-time flag is stored, schedules the privacy prompt.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.action.PrivacyPromptDialog;
import app.api.ApiClient;
import app.core.UserSession;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.util2.Logger;
import app.util2.PrefUtils;
import app.util2.ToastUtils;

import base.module.country.picker.CountryCode;
import app.callback.SubscriberCallback;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.UserTokenBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.view.CountrySelectView;
import com.britenix.ekou.view.HookCheckBox;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText phoneEdit;
    private EditText passwordEdit;
    private CountrySelectView countryPicker;

    private HookCheckBox agreeCheckBox;
    private TextView agreementText;
    private View agreementGroup;

    /**
     * Shared with loginCallback, which saves this value as the user name on success. After doLogin
     * it holds the number with the country code added.
     */
    private String phone;
    private String password;

    /**
     * Posted from onResume. It returns early if the activity is already finishing, so no dialog is
     * attached to a closing window. onAgree stores the first-time flag, which stops onResume from
     * scheduling the prompt again. onDeny closes the login screen.
     */
    private final Runnable privacyDialogTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            PrivacyPromptDialog dialog = new PrivacyPromptDialog(LoginActivity.this);
            dialog.setCallback(new PrivacyPromptDialog.PromptCallback() {
                @Override
                public void onDeny() {
                    finish();
                }

                @Override
                public void onAgree() {
                    PrefUtils.putBoolean("first.time.open.app", true);
                    dialog.dismiss();
                }
            });
            dialog.showAtLocation(
                    LoginActivity.this.getWindow().getDecorView(),
                    Gravity.CENTER,
                    -1,
                    -1
            );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
        ImmersionBar.with(this)
                .transparentStatusBar()
                .navigationBarColor(R.color.colorPrimary)
                .init();
    }

    private void initViews() {
        phoneEdit = findViewById(R.id.login_edit_phone);
        passwordEdit = findViewById(R.id.login_edit_password);

        agreeCheckBox = findViewById(R.id.login_img_select);
        agreementText = findViewById(R.id.login_tv_agreements);
        agreementGroup = findViewById(R.id.user_agreement_group);

        countryPicker = findViewById(R.id.country_picker);

        findViewById(R.id.login_button_group).setOnClickListener(this);
        findViewById(R.id.login_forget_pwd).setOnClickListener(this);
        findViewById(R.id.login_register_account).setOnClickListener(this);
        findViewById(R.id.login_tv_agreements).setOnClickListener(this);

        // The agreement sentence is put together from five appended parts: the prefix, the
        // agreement link, the joining word, the privacy link and the suffix.
        SpannableString agreeBegin = new SpannableString(getString(R.string.agree_prepend) + " ");
        agreementText.append(agreeBegin);

        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod. The transparent
        // highlight hides the colour that would flash behind a pressed link.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);

        SpannableString agreement = new SpannableString(getString(R.string.user_agreement));
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, AgreementPromptActivity.class);
                // Opens the agreement with show_button set to false. The register path opens the
                // same screen without this extra and waits for a result.
                intent.putExtra("show_button", false);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Both links are drawn white and underlined instead of in the default link style.
                ds.setColor(getResources().getColor(R.color.white));
                ds.setUnderlineText(true);
            }
        }, 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.append(agreement);

        agreementText.append(" " + getString(R.string.and_text) + " ");

        SpannableString privacy = new SpannableString(getString(R.string.user_privacy_protocol));
        privacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, PrivacyPromptActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.white));
                ds.setUnderlineText(true);
            }
        }, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.append(privacy);

        SpannableString agreeEnd = new SpannableString(" " + getString(R.string.agree_append));
        agreementText.append(agreeEnd);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void doLogin() {
        // Repeated taps on the login button within the guard's interval are ignored.
        if (ClickUtils.isFastClick(R.id.login_button_group)) {
            return;
        }
        CountryCode countryCode = countryPicker.getSelectedCountry();

        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(getString(R.string.input_login_phonenumber));
            return;
        }
        // The number is checked in its raw form against the picked country before the code is
        // added on the next line. Swapping these steps would validate the prefixed number instead.
        if (!AppUtils.isValidPhoneForCountry(countryCode, phone)) {
            ToastUtils.showShortToast(getString(R.string.enter_correct_mobile_number));
            return;
        }
        phone = AppUtils.addCountryCode(countryCode, phone);

        // The password is trimmed, so spaces at either end don't count toward the length check
        // below.
        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(getString(R.string.input_login_password));
            return;
        }

        // Accepts 6 to 18 characters. For example, 5 or 19 characters show the length error, while
        // 6 or 18 pass.
        if (password.length() < 6 || password.length() > 18) {
            ToastUtils.showShortToast(getString(R.string.password_length_error));
            return;
        }

        // When the box is unchecked, the agreement group shakes for 200 ms and repeats once, so it
        // plays twice, and no request is sent.
        if (!agreeCheckBox.isChecked()) {
            final Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.agreement_shake);
            shakeAnimation.setDuration(200);
            shakeAnimation.setRepeatCount(1);
            agreementGroup.startAnimation(shakeAnimation);
            return;
        }

        // Unlike the heart screen's requests, this wrapper is built with true as its second
        // argument.
        ProgressSubscriberWrapper<UserTokenBean> wrapper = new ProgressSubscriberWrapper<>(
                this, true, loginCallback, getLifecycle()
        );
        ApiClient.getInstance()
                .loginWithPassword(phone, password).subscribe(wrapper);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button_group) {
            doLogin();
        } else if (id == R.id.login_forget_pwd) {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.login_register_account) {
            Intent intent = new Intent(this, AgreementPromptActivity.class);
            // Registration starts from the agreement screen with request code 256, and
            // onActivityResult checks for that code.
            startActivityForResult(intent, 256);
        } else if (id == R.id.login_tv_agreements) {
            // Tapping the agreement text flips the checkbox as well.
            boolean isCheck = agreeCheckBox.isChecked();
            agreeCheckBox.setChecked(!isCheck);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 256 with result code -1000 closes the login screen. Any other result leaves
        // it open.
        if (requestCode == 256 && resultCode == -1000) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginCallback = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills in the saved user name with the cursor at the end. That name is the
        // country-prefixed number that onSuccess stored.
        if (!AppUtils.isEmpty(UserSession.getUserName())) {
            phone = UserSession.getUserName();
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }
        // Until the first-time flag is true, every resume posts the prompt again after 50 ms. The
        // task itself returns early if the activity is finishing.
        if (!PrefUtils.getBoolean("first.time.open.app")) {
            new Handler().postDelayed(privacyDialogTask, 50);
        }
    }

    private SubscriberCallback<UserTokenBean> loginCallback = new SubscriberCallback<UserTokenBean>() {
        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            Logger.error(TAG, "登录失败");
            // An ApiException shows its own message, and any other error shows the generic login
            // failure text.
            if (error instanceof ApiException) {
                ((ApiException) error).showMessage();
            } else {
                ToastUtils.showShortToastById(R.string.login_fail);
            }
        }

        @Override
        public void onSuccess(UserTokenBean result) {
            // The screen finishes after opening MainActivity, so going back does not return to
            // login.
            UserSession.saveUserName(phone);
            navigateTo(MainActivity.class);
            finish();
        }
    };
}

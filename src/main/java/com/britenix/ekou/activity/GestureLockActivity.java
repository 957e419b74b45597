/*
 * Builds its layout in code, and every confirm tap goes to onCodeEntered, which branches on
 * action. Setting needs two matching entries, kept across taps in firstInput, before it stores the
 * hash and turns use.gesture.lock on. Clearing and the start-up check compare the entry's hash
 * with the stored one, and clearing then removes it. finishWith decides whether to return a result
 * or go on to MainActivity.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.PrefUtils;
import app.util2.ToastUtils;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;

import java.security.MessageDigest;

/**
 * 手势锁（数字密码）：extra.gesture.action 为 0 时设置，1 时清除，没有时在启动时校验后进入首页。
 * Setting or clearing ends with result 1000; the code is kept as a SHA-256 hash in "gesture.password".
 */
public class GestureLockActivity extends BaseActivity {
    public static final String EXTRA_ACTION = "extra.gesture.action";
    public static final int ACTION_SET = 0;
    public static final int ACTION_CLEAR = 1;
    public static final int RESULT_DONE = 1000;
    public static final int MIN_LENGTH = 4;

    public int action;
    public String firstInput;
    public TextView promptView;
    public EditText codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing. Any value other than 0 or 1 runs the start-up check.
        action = getIntent().getIntExtra(EXTRA_ACTION, -1);

        // 24dp in pixels, for example 72 px at density 3. The top padding is four times that.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding * 4, padding, padding);
        promptView = new TextView(this);
        codeEdit = new EditText(this);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button confirmButton = new Button(this);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeEntered(codeEdit.getText().toString());
            }
        });
        root.addView(promptView);
        root.addView(codeEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(confirmButton);
        setContentView(root);

        // This also covers clearing: with no stored code, clear returns RESULT_DONE at once
        // without asking for input.
        if (action != ACTION_SET && PrefUtils.getString("gesture.password").isEmpty()) {
            // Nothing to check against: the lock was never set.
            finishWith(true);
            return;
        }
        promptView.setText(action == ACTION_SET ? R.string.gesture_lock_set : R.string.gesture_lock_verify);
    }

    public final void onCodeEntered(String code) {
        // The field is emptied before any check, so every attempt, accepted or not, leaves a blank
        // field.
        codeEdit.setText("");
        // Length counts characters, so four digits is the shortest accepted code and 123 is
        // rejected.
        if (code.length() < MIN_LENGTH) {
            ToastUtils.showShortToastById(R.string.gesture_lock_too_short);
            return;
        }

        if (action == ACTION_SET) {
            if (firstInput == null) {
                firstInput = code;
                promptView.setText(R.string.gesture_lock_confirm);
            } else if (firstInput.equals(code)) {
                PrefUtils.putString("gesture.password", hash(code));
                PrefUtils.putBoolean("use.gesture.lock", true);
                finishWith(true);
            } else {
                // A mismatch restarts setting from the first entry. The confirmation is not asked
                // for again.
                firstInput = null;
                promptView.setText(R.string.gesture_lock_set);
                ToastUtils.showShortToastById(R.string.gesture_lock_mismatch);
            }
            return;
        }

        // Only hashes are compared. The plain code is never written to preferences.
        if (!hash(code).equals(PrefUtils.getString("gesture.password"))) {
            ToastUtils.showShortToastById(R.string.gesture_lock_mismatch);
            return;
        }
        if (action == ACTION_CLEAR) {
            PrefUtils.remove("gesture.password");
            PrefUtils.putBoolean("use.gesture.lock", false);
        }
        finishWith(true);
    }

    /**
     * Set and clear report back to the caller; the start-up check goes on to the home screen.
     */
    public final void finishWith(boolean done) {
        if (action == ACTION_SET || action == ACTION_CLEAR) {
            // Every call shown passes true. false would report RESULT_CANCELED.
            setResult(done ? RESULT_DONE : RESULT_CANCELED);
        } else {
            navigateTo(MainActivity.class);
        }
        finish();
    }

    /**
     * Returns the lower-case hex of the SHA-256 digest of the code's UTF-8 bytes, always 64
     * characters because each of the 32 digest bytes becomes two digits.
     */
    public static String hash(String code) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps a leading zero, so byte 0x0a becomes 0a and not a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256 and UTF-8, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Edits the user's nickname and sends it to the server. When the title bar's right button is
 * tapped, the trimmed text is checked for length and sent with updateNickname. On success, the
 * same trimmed text is returned to the caller under "extra.nickname" with result code 1000, and
 * the screen closes.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.net.api.ApiService;
import app.util2.AppUtils;
import app.util2.ToastUtils;
import app.callback.SubscriberCallback;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;

public class EditUserNicknameActivity extends BaseActivity {
    public TitleBar titleBar;
    public EditText nicknameEdit;

    public SubscriberCallback<Object> saveCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            Intent data = new Intent();
            // The text is read again when the request succeeds, so it is whatever the field holds
            // at that moment, trimmed.
            data.putExtra("extra.nickname", nicknameEdit.getText().toString().trim());

            // The caller identifies this result by code 1000 rather than by RESULT_OK.
            setResult(1000, data);
            EditUserNicknameActivity.this.finish();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            if (e instanceof ApiException) {
                ApiException exception = (ApiException) e;
                exception.handle();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        initView();

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.0f)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrappers and callbacks that read this field after destruction will find null.
        saveCallback = null;
    }

    public final void initView() {
        titleBar = findViewById(R.id.title_bar);
        nicknameEdit = findViewById(R.id.edit_user_nickname);

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = nicknameEdit.getText().toString().trim();
                // Empty input has no separate check here. It goes to isGbLengthInRange like any
                // other value.
                if (!AppUtils.isGbLengthInRange(nickname)) {
                    ToastUtils.showShortToast(getString(R.string.valid_nickname_tip));
                    return;
                }

                // The progress wrapper is tied to this activity's lifecycle and passes the
                // server's answer to saveCallback.
                ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(EditUserNicknameActivity.this, true, saveCallback, getLifecycle());
                ApiService.getInstance().updateNickname(nickname).subscribe(wrapper);
            }
        });
    }
}

/*
 * Lets the user enter a new signature and submits it when the title bar's right area is tapped.
 * onCreate inflates the layout before initViews looks up the title bar and input field. A trimmed,
 * non-empty entry goes to setSignature, and the shared callback gets the result through a progress
 * wrapper tied to the activity lifecycle. On success the text is returned to the caller and the
 * screen closes.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.api.ApiClient;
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

public class EditUserSignatureActivity extends BaseActivity {

    /**
     * Read twice: once when submitting and again in onSuccess to build the result.
     */
    public EditText signatureInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_user_signature);
        this.initViews();
    }

    public final void initViews() {
        final TitleBar titlebar = findViewById(R.id.title_bar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .titleBar(titlebar, false)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();
        this.signatureInput = findViewById(R.id.edit_user_signature);
        titlebar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String signature = signatureInput.getText().toString().trim();
                // Trimming first means input made only of spaces counts as empty and gets the
                // toast instead of a request.
                if (AppUtils.isEmpty(signature)) {
                    ToastUtils.showShortToast(EditUserSignatureActivity.this
                            .getString(R.string.please_enter_new_signature));
                } else {
                    // The wrapper is built for each tap and is given the activity lifecycle along
                    // with the callback field's current value.
                    ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(EditUserSignatureActivity.this,
                            true, callback, EditUserSignatureActivity.this.getLifecycle());
                    ApiClient.getInstance().setSignature(signature).subscribe(wrapper);
                }
            }
        });
    }

    public SubscriberCallback<Object> callback = new  SubscriberCallback<Object>() {

        @Override
        public void onSuccess(final Object response) {
            Intent data = new Intent();
            // The text is read again from the field when the response arrives, not taken from the
            // value that was sent.
            data.putExtra("extra.signature", EditUserSignatureActivity.this.signatureInput.getText().toString().trim());
            // The caller gets result code 1000 with the signature under the key extra.signature.
            EditUserSignatureActivity.this.setResult(1000, data);
            EditUserSignatureActivity.this.finish();
        }

        @Override
        public void onFailure(final HttpFailedReason reason, final Throwable throwable) {
            // Only ApiException failures are handled; any other throwable is ignored.
            if (throwable instanceof ApiException) {
                ((ApiException) throwable).handle();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A wrapper created earlier keeps the callback it was given.
        callback = null;
    }
}

/*
 * Warning page shown before account deletion. Its confirm button leads on to
 * UnregisterAccountActivity through navigateTo.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;

public class UnregisterAccountWarningActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregister_account_warning);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoStatusBarDarkModeEnable(true, 0f)
                .titleBar(R.id.title_bar, false)
                .navigationBarColor(R.color.white)
                .navigationBarDarkIcon(true)
                .init();
        // Only the confirm button is wired. Leaving any other way stays on the default back
        // behaviour.
        findViewById(R.id.confirm_button).setOnClickListener(this::openUnregisterAccount);
    }

    /**
     * Does nothing but hand off to navigateTo with the verification screen's class.
     */
    private void openUnregisterAccount(View view) {
        navigateTo(UnregisterAccountActivity.class);
    }

}

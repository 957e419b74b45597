/*
 * Settings screen with links to other pages, a logout action and a gesture-lock switch. Tapping
 * the switch opens GestureLockActivity in set or clear mode, depending on the switch's new state.
 * If that activity does not come back with RESULT_DONE, onActivityResult flips the switch back.
 * When the user profile arrives, the account row shows the user name with its middle masked.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import app.core.UserSession;
import app.action.AppHelper;
import app.util2.PrefUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.ui.LineItemLinearLayout;
import com.britenix.ekou.ui.TitleBar;

import java.util.Locale;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    public LineItemLinearLayout accountBindingItem;
    public Switch gestureSwitch;

    /**
     * A Switch has already toggled when its click listener fires. So checked means the user turned
     * the lock on (ACTION_SET) and unchecked means off (ACTION_CLEAR).
     */
    public final View.OnClickListener gestureSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent gestureIntent = new Intent(SettingsActivity.this, GestureLockActivity.class);
            int action = GestureLockActivity.ACTION_SET;
            if (!((Switch) view).isChecked()) {
                action = GestureLockActivity.ACTION_CLEAR;
            }
            gestureIntent.putExtra(GestureLockActivity.EXTRA_ACTION, action);
            // 4097 is the request code that onActivityResult matches to roll the switch back.
            startActivityForResult(gestureIntent, 4097);
        }
    };

    @Override
    public void onUserProfileReceived(UserProfileBean userProfile) {
        super.onUserProfileReceived(userProfile);
        String username = UserSession.getUserName();
        // Keeps the first three and last four characters. For example, "abcdefghijk" becomes
        // "abc****hijk". The name must be at least four characters long, or substring throws.
        String prefix = username.substring(0, 3);
        String postfix = username.substring(username.length() - 4);
        String binding = String.format(Locale.getDefault(), "%s****%s", prefix, postfix);
        accountBindingItem.setRightText(binding);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_DONE, including back or cancel, undoes the toggle.
        // setChecked does not fire the click listener, so the lock screen does not open again.
        if (requestCode == 4097
                && resultCode != GestureLockActivity.RESULT_DONE) {
            boolean checked = gestureSwitch.isChecked();
            gestureSwitch.setChecked(!checked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TitleBar titleBar = findViewById(R.id.title_bar);
        findViewById(R.id.about_us).setOnClickListener(this);
        findViewById(R.id.log_out).setOnClickListener(this);
        findViewById(R.id.unregister_account).setOnClickListener(this);
        findViewById(R.id.change_mobile).setOnClickListener(this);
        accountBindingItem = findViewById(R.id.ll_account_binding);

        gestureSwitch = findViewById(R.id.switch_privacy_password);
        // The switch starts from the stored "use.gesture.lock" flag, which is the same key the
        // splash screen reads.
        gestureSwitch.setChecked(PrefUtils.getBoolean("use.gesture.lock"));
        gestureSwitch.setOnClickListener(gestureSwitchListener);

        ImmersionBar.with(this)
                .statusBarColor(R.color.color_F0F0F0)
                .autoStatusBarDarkModeEnable(true, 0f)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own screen except logout, which is handed to AppHelper.
        switch (v.getId()) {
            case R.id.about_us:
                Intent intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.log_out:
                AppHelper.logout(this);
                break;
            case R.id.change_mobile:
                Intent changeMobileIntent = new Intent(this, ChangeMobileActivity.class);
                startActivity(changeMobileIntent);
                break;
            case R.id.unregister_account:
                Intent unregisterIntent = new Intent(this, UnregisterAccountWarningActivity.class);
                startActivity(unregisterIntent);
                break;
            default:
                break;
        }
    }

}

/*
 * Screen for the not-connected state; it closes itself when a disconnect event arrives or when a
 * device-info event finds device info stored in the session.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;

import app.core.UserSession;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

public class BleDeviceNotConnectActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dis_connect);
        TitleBar titleBar = findViewById(R.id.title_bar);
        ImmersionBar.with(this).statusBarColor(R.color.color_F0F0F0)
                .autoStatusBarDarkModeEnable(true,0.0f)
                .titleBar(titleBar)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public void onDeviceDisconnected(DisConnectDeviceResult result) {
        super.onDeviceDisconnected(result);
        finish();
    }

    @Override
    public void onDeviceInfoReceived(DeviceInfoResult deviceInfoResult) {
        // Checks the session's stored info rather than the event argument, so the screen stays
        // open until the session holds device info.
        if(UserSession.getDeviceInfo() != null){
            finish();
        }
    }
}

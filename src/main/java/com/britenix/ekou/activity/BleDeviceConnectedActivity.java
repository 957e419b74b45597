/*
 * Shows the connected toy: its picture, name and description from the current registry model, plus
 * firmware version and battery level pushed in through BaseActivity's device callbacks. Each
 * device-info event updates the version text first and the battery second; a null event marks the
 * version unknown and then closes the screen, as a disconnect event also does.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.UserSession;
import app.util2.AppUtils;
import app.toy.ToyRegistry;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.ToyModel;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.MainDeviceBatteryView;

public class BleDeviceConnectedActivity extends BaseActivity {
    public TitleBar titleBar;
    public TextView firmwareVersionText;
    public MainDeviceBatteryView batteryView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_device_connected);
        titleBar = findViewById(R.id.title_bar);
        batteryView = findViewById(R.id.device_battery);
        firmwareVersionText = findViewById(R.id.firmware_version);
        ImageView toyPic = findViewById(R.id.toy_pic);
        // The picture is hidden when the session says not to show it, though its resource is still
        // set below.
        toyPic.setVisibility(UserSession.isShowToyPic() ? View.VISIBLE :View.GONE);
        TextView toyNameView = findViewById(R.id.toy_name);
        TextView toyDescriptionView = findViewById(R.id.toy_model_desc);
        ToyModel toyModel = ToyRegistry.currentModel();
        // With no current model the name, description and picture keep their layout defaults.
        if(toyModel != null){
            toyPic.setImageResource(toyModel.getToyPicRes());
            toyNameView.setText(toyModel.getToyNameRes());
            toyDescriptionView.setText(toyModel.getToyDescriptionRes());
        }
        ImmersionBar.with(this).transparentStatusBar()
                .titleBar(titleBar,true)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
    }

    public final void updateBattery(DeviceInfoResult deviceInfo) {
        // A null info closes the screen instead of updating the battery.
        if (deviceInfo == null) {
            finish();
        } else {
            batteryView.setBattery(deviceInfo.getElectricityQuantity());
        }
    }
    public final void updateVersionInfo(DeviceInfoResult deviceInfo){
        String version;
        if(deviceInfo != null){
            // The title's right-hand text changes to connected only once info arrives; a missing
            // or empty version string shows unknown.
            titleBar.setRightText(getString(R.string.connected));
            version = deviceInfo.getSoftwareVersion();
            if(!AppUtils.isEmpty(version)) {
                firmwareVersionText.setText(version);
            }else{
                firmwareVersionText.setText(R.string.unknown);
            }
        }else{
            firmwareVersionText.setText(R.string.unknown);
        }
    }

    @Override
    public void onDeviceInfoReceived(DeviceInfoResult deviceInfoResult) {
        updateVersionInfo(deviceInfoResult);
        // Runs after updateVersionInfo so the version text is set even when a null event finishes
        // the activity.
        updateBattery(deviceInfoResult);
    }

    @Override
    public void onDeviceDisconnected(DisConnectDeviceResult result) {
        super.onDeviceDisconnected(result);
        finish();
    }

}

/*
 * Static share screen: inflates its layout and styles the status and navigation bars light grey,
 * with dark icons, around its title bar.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

public class AppShareActivity extends BaseActivity {
    public TitleBar titleBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_share);
        titleBar = findViewById(R.id.title_bar);
        ImmersionBar.with(this).statusBarColor(R.color.color_F0F0F0)
                .autoStatusBarDarkModeEnable(true,0.0f)
                .titleBar(titleBar,false)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
    }
}

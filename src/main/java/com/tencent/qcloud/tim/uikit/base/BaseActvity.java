/*
 * Base activity that, from API 21, gives the window white status and navigation bars and asks for
 * dark icons on both by adding the light system-UI flags to the existing ones.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sevenblock.uekou.R;

public class BaseActvity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Translucent navigation is cleared so that the navigation bar colour set below is
            // applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            int sysUiFlags = getWindow().getDecorView().getSystemUiVisibility();
            // OR-ing keeps any flags already set on the decor view; the light status flag takes
            // effect from API 23 and the light navigation flag from API 26.
            sysUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            sysUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(sysUiFlags);
        }
    }
}

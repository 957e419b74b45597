/*
 * Displays the bundled community_prompt.html asset page in a WebView under a white status bar with
 * dark icons; unlike the agreement screen it has no accept or deny controls.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

public class CommunityPromptActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_prompt);
        WebView webView = findViewById(R.id.agreement_webview);
        TitleBar titleBar = findViewById(R.id.title_bar);
        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true,0.0f)
                .statusBarColor(R.color.white)
                .titleBar(titleBar,false)
                .transparentNavigationBar()
                .navigationBarDarkIcon(true)
                .init();
        webView.loadUrl("file:///android_asset/www/community_prompt.html");
    }
}

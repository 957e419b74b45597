/*
 * Shows a product description in a WebView, choosing one of two bundled HTML pages by the device
 * model passed in the launching intent, under a title bar with grey system bars.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

/**
 * 产品介绍界面
 */
public class ProductDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        WebView webView = findViewById(R.id.webview);
        Intent intent = getIntent();
        // This is null if the caller sent no model; the check below still works because equals is
        // called on the literal.
        String model = intent.getStringExtra("extra.device.model");

        // Only the model string "705" gets its own page; any other value, or no value, falls to
        // the general detail page.
        if ("705".equals(model)) {
            webView.loadUrl("file:///android_asset/www/product_metone_max1_detail.html");
        } else {
            webView.loadUrl("file:///android_asset/www/product_detail.html");
        }

        TitleBar titleBar = findViewById(R.id.title_bar);
        ImmersionBar.with(this)
                .titleBar(titleBar, false)
                .statusBarDarkFont(true)
                .statusBarColor("#F2F2F2")
                .navigationBarColor("#F2F2F2")
                .navigationBarDarkIcon(true)
                .init();
    }
}

/*
 * Shows a web page in an embedded WebView, with the address and an optional heading taken from the
 * launching intent's extras "key_h5_url" and "key_h5_title". onCreate inflates the layout and then
 * calls initViews, which binds the views, reads both extras and installs the clients; only
 * afterwards does setupWebView configure the settings and load the url, so url must already be
 * read by then. The title bar starts with the intent title, and any non-empty title the page later
 * reports replaces it. The back key steps through the WebView history before it leaves the screen.
 */
package com.britenix.ekou.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util2.AppUtils;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

public class WebViewActivity extends BaseActivity {

    public String url;
    public String title;
    public TitleBar titleBar;

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        // JavaScript and zoom are on, local file access is off, and LOAD_NO_CACHE makes every load
        // skip the HTTP cache and fetch from the network.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed content mode exists only from API 21; NEVER_ALLOW blocks http subresources on an
        // https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl(url);
    }

    public final void initViews() {
        webView = findViewById(R.id.webView_main);
        titleBar = findViewById(R.id.title_bar);
        url = getIntent().getStringExtra("key_h5_url");
        title = getIntent().getStringExtra("key_h5_title");
        // With no title extra, the title bar keeps its layout default until onReceivedTitle
        // supplies the page title.
        if(!AppUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if(AppUtils.isEmpty(title)) {
                    AppUtils.isEmpty(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true marks the URL as handled by the host, so links starting with
                // "intent" or "youku" load nothing and the current page stays shown.
                if (url.startsWith("intent") || url.startsWith("youku")) {
                    //跳过
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // Empty page titles are ignored so they don't blank out the intent title already
                // shown.
                if(!AppUtils.isEmpty(pageTitle)) {
                    titleBar.setTitle(pageTitle);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_activity);

        initViews();
        setupWebView();

        // Runs after initViews because titleBar must already be bound; it also replaces the
        // transparent status bar that BaseActivity.onCreate set with the accent colour.
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorAccent)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .titleBar(titleBar, false)
                .init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page and consumes the key while history exists; on the first
        // page it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        webView.reload();
        super.onPause();
    }
}

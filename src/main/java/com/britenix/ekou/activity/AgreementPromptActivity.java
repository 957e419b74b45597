/*
 * Displays the bundled user-agreement HTML page in a WebView and, unless the caller passes
 * show_button false, offers agree and deny buttons. Agreeing sets result 1000, moves on to
 * RegisterActivity through BaseActivity.navigateTo and closes this screen; denying sets -1000 and
 * closes it, so a caller started for a result can tell the two apart.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

public class AgreementPromptActivity extends BaseActivity implements View.OnClickListener {
    public WebView webView;
    public TitleBar titleBar;
    public View buttonGroup;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_prompt);
        webView = findViewById(R.id.agreement_webview);
        titleBar = findViewById(R.id.title_bar);
        buttonGroup = findViewById(R.id.button_group);
        findViewById(R.id.agree_button).setOnClickListener(this);
        findViewById(R.id.deny_button).setOnClickListener(this);
        boolean hasButton = getIntent().getBooleanExtra("show_button",true);
        if(!hasButton){
            // GONE rather than INVISIBLE, so the button row takes no layout space.
            buttonGroup.setVisibility(View.GONE);
        }
        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true,0.0f)
                .statusBarColor(R.color.white)
                .titleBar(titleBar,false)
                .transparentNavigationBar()
                .navigationBarDarkIcon(true)
                .init();
        webView.loadUrl("file:///android_asset/www/uekou_user_agreement.html");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.agree_button){
            // The result is set before finish so it is delivered to the caller.
            setResult(1000);
            this.navigateTo(RegisterActivity.class);
            finish();
        }else if(id == R.id.deny_button){
            setResult(-1000);
            finish();
        }
    }
}

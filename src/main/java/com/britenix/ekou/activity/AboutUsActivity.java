/*
 * Shows the about and contact screen: the version label, two customer-service lines whose values
 * are tinted in the primary colour, and links that open the agreement, privacy and community
 * prompt screens with their accept/deny buttons hidden. An intent flag chooses between the full
 * page and a contact-only variant. initViews must run before the ImmersionBar setup and the title
 * change in onCreate, because it is what assigns titleBar.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.core.UserSession;
import app.util2.ClickUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    public boolean showAgreement;

    public AboutUsActivity() {
        UserSession.getLocale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Defaults to true, so callers that pass no extra get the full page with the agreement
        // links.
        showAgreement = getIntent().getBooleanExtra("extra.show.agreement",true);
        initViews();

        ImmersionBar.with(this).titleBar(titleBar,false)
                .statusBarColor(R.color.color_F0F0F0)
                .statusBarDarkFont(true,0.0f)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();
        if(!showAgreement){
            //只显示联系我们。
            titleBar.setTitle(R.string.contract_us);
            // INVISIBLE hides the agreement links but keeps their space in the layout, unlike
            // GONE.
            findViewById(R.id.agreement_group).setVisibility(View.INVISIBLE);
        }
    }
    public TitleBar titleBar;
    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        TextView tvCurrentVersion = findViewById(R.id.tv_current_version);
        String version = "V0.7.0";
        tvCurrentVersion.setText(version);

        TextView tvServiceWeiXin = findViewById(R.id.tv_service_wx);
        // Each service line is built by appending to the TextView: first the plain title, then the
        // content with a colour span covering its whole length.
        SpannableString spannableString  = new SpannableString(getString(R.string.customer_wx_title));
        tvServiceWeiXin.append(spannableString);
        spannableString = new SpannableString(getString(R.string.customer_wx_content));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end of the span from taking on
        // the colour.
        spannableString.setSpan(foregroundColorSpan,0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvServiceWeiXin.append(spannableString);

        TextView tvServiceEmail = findViewById(R.id.tv_service_email);
        spannableString = new SpannableString(getString(R.string.customer_email_title));
        tvServiceEmail.append(spannableString);
        spannableString = new SpannableString(getString(R.string.customer_email_content));
        foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        spannableString.setSpan(foregroundColorSpan,0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvServiceEmail.append(spannableString);
        findViewById(R.id.privacy_agreement).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.user_manual).setOnClickListener(this);
        findViewById(R.id.community_manual).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that ClickUtils.isFastClick reports as too quick for this view id are ignored.
        if(ClickUtils.isFastClick(id)){
            return;
        }
        if(id == R.id.user_agreement) {
            Intent intent = new Intent(this, AgreementPromptActivity.class);
            // AgreementPromptActivity reads show_button with a default of true and hides its
            // agree/deny group when it is false.
            intent.putExtra("show_button", false);
            startActivity(intent);
        }else if(id == R.id.privacy_agreement){
            Intent intent = new Intent(this, PrivacyPromptActivity.class);
            intent.putExtra("show_button", false);
            startActivity(intent);
        }else if((id == R.id.user_manual) || (id == R.id.community_manual)) {
            Intent intent = new Intent(this, CommunityPromptActivity.class);
            intent.putExtra("show_button", false);
            startActivity(intent);
        }
    }
}

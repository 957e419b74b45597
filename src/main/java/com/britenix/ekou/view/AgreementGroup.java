/*
 * Inflates a fixed layout into this LinearLayout and turns two of its children into links. One
 * opens the privacy prompt screen and the other opens the agreement prompt screen, each started
 * from the context the view was built with.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.AgreementPromptActivity;
import com.britenix.ekou.activity.PrivacyPromptActivity;

/**
 * 隐私政策与用户协议入口
 *
 */
public class AgreementGroup extends LinearLayout {

    public AgreementGroup(Context context) {
        this(context, null);
    }

    public AgreementGroup(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AgreementGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.agreement_group_view, this);

        findViewById(R.id.privacy_agreement).setOnClickListener(v->{
            Intent starter = new Intent(context, PrivacyPromptActivity.class);
            context.startActivity(starter);
        });

        findViewById(R.id.user_agreement).setOnClickListener(v->{
            Intent starter = new Intent(context, AgreementPromptActivity.class);
            // The "show_button" extra is passed as false, so the agreement screen is opened with
            // that flag off when reached from this entry.
            starter.putExtra("show_button", false);
            context.startActivity(starter);
        });
    }
}

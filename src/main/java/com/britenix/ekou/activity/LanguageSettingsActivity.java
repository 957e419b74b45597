/*
 * Lets the user pick Chinese, Japanese or English and restarts the app in the chosen language.
 * initViews puts a check mark on the stored language without switching. A row tap goes through
 * selectLanguage, which moves the check mark, records the choice and switches at once when it
 * differs from the stored tag. switchLanguage saves the tag and relaunches MainActivity in a
 * cleared task, closing this screen. The title bar's right area applies the current choice the
 * same way.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.core.UserSession;
import app.util.language.LanguageUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.utils.language.LanguageType;
import com.britenix.ekou.ui.LineItemLinearLayout;
import com.britenix.ekou.ui.TitleBar;

public class LanguageSettingsActivity extends BaseActivity implements View.OnClickListener {
    private LineItemLinearLayout chineseItem;
    private LineItemLinearLayout japaneseItem;
    private LineItemLinearLayout englishItem;
    /**
     * The last selected language code. The title bar's right click passes it to switchLanguage.
     */
    private String currentLanguage;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        initViews();
        ImmersionBar immersionBar = ImmersionBar.with(this)
                .statusBarColor(R.color.colorAccent)
                .titleBar(titleBar, false);
        immersionBar.init();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);

        chineseItem = findViewById(R.id.chinese);
        englishItem = findViewById(R.id.english);
        japaneseItem = findViewById(R.id.japanese);
        chineseItem.setOnClickListener(this);
        englishItem.setOnClickListener(this);
        japaneseItem.setOnClickListener(this);

        titleBar.setRightTextVisibility(View.GONE);
        // switchUI is false here, so opening the screen only marks the saved language and never
        // restarts the app.
        selectLanguage(UserSession.getLanguageTag(activityContext), false);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(currentLanguage);
            }
        });
    }

    /**
     * The chosen row gets the checked icon and the other two get -1. A code that matches none of
     * the three changes no icon but is still stored in currentLanguage.
     */
    private void selectLanguage(String currentLanguageType, boolean switchUI) {
        if (currentLanguageType.equals(LanguageType.CHINESE.getCode())) {
            chineseItem.setRightIcon(R.mipmap.checked);
            japaneseItem.setRightIcon(-1);
            englishItem.setRightIcon(-1);
        } else if (currentLanguageType.equals(LanguageType.JAPANESE.getCode())) {
            chineseItem.setRightIcon(-1);
            japaneseItem.setRightIcon(R.mipmap.checked);
            englishItem.setRightIcon(-1);
        } else if (currentLanguageType.equals(LanguageType.ENGLISH.getCode())) {
            chineseItem.setRightIcon(-1);
            japaneseItem.setRightIcon(-1);
            englishItem.setRightIcon(R.mipmap.checked);
        }
        this.currentLanguage = currentLanguageType;
        // Tapping the language that is already saved only updates the check mark and does not
        // restart the app.
        if (switchUI && !UserSession.getLanguageTag(activityContext).equals(this.currentLanguage)) {
            switchLanguage(this.currentLanguage);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chinese) {
            selectLanguage(LanguageType.CHINESE.getCode(), true);
        } else if (id == R.id.japanese) {
            selectLanguage(LanguageType.JAPANESE.getCode(), true);
        } else if (id == R.id.english) {
            selectLanguage(LanguageType.ENGLISH.getCode(), true);
        }
    }

    private void switchLanguage(String currentLanguage) {
        // Below Android N (API 24) the language is applied to the context here. On N and later it
        // is only saved before the restart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.applyLanguage(activityContext, currentLanguage);
        }
        // The tag is saved before MainActivity starts, so the new task reads the new value.
        UserSession.saveLanguageType(currentLanguage);
        Intent intent = new Intent(this, MainActivity.class);
        // Together, NEW_TASK and CLEAR_TASK remove every existing activity, so the app starts
        // again from MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

/*
 * Shows the ranking tab fragment as the only page of a view pager. It reuses MainHealthActivity's
 * adapter and sets up transparent system bars around its title bar.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.game.ui.RankTabFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.ui.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MainRankActivity extends BaseActivity {
    public final List<Object> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_rank);

        ViewPager viewPager = findViewById(R.id.view_pager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        RankTabFragment fragment = new RankTabFragment();
        fragments.add(fragment);
        // The adapter reads this list by reference, so the single RankTabFragment is page 0.
        MainHealthActivity.MainPagerAdapter adapter = new MainHealthActivity.MainPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());

        TitleBar titleBar = findViewById(R.id.title_bar);

        // ImmersionBar fits the title bar under the status bar, makes both bars transparent, uses
        // light status bar text, and sets the navigation bar color with dark icons.
        ImmersionBar.with(this)
                .titleBar(titleBar, true)
                .transparentBar()
                .statusBarDarkFont(false, 0.0f)
                .navigationBarColor(R.color.color_main_menu)
                .navigationBarDarkIcon(true, 0.0f)
                .init();
    }
}

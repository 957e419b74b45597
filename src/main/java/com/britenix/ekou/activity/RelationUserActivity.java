/*
 * Shows a two-tab screen that switches between two relation-user lists, a following list and a
 * fans list, held in a ViewPager, with a RadioGroup acting as the tab bar. onCreate builds both
 * fragments and the pager adapter, styles the system bars, sets both tab labels to a zero count
 * and wires the listeners. It then selects the tab requested by the launching intent. The radio
 * buttons and the pager keep each other in step through the two listeners set up in bindListeners,
 * so either one can drive the selection.
 */
package com.britenix.ekou.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.action.AppHelper;
import app.finding.RelationUserFragment2;
import app.finding.RelationUserFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.ui.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RelationUserActivity extends BaseActivity {

    public RadioGroup typeGroup;
    public ViewPager viewPager;
    public RadioButton followingButton;
    public RadioButton fansButton;
    /**
     * Fragments in pager order. Index 0 pairs with the following button and index 1 with the fans
     * button. The adapter holds this same list, not a copy, so changes here change the pages.
     */
    public final List<Object> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_user);
        TitleBar titleBar = findViewById(R.id.title_bar);
        typeGroup = findViewById(R.id.user_type_selector);
        followingButton = findViewById(R.id.btn_user_following);
        fansButton = findViewById(R.id.btn_user_fans);
        viewPager = findViewById(R.id.view_pager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The add order fixes the page index. RelationUserFragment2 is page 0 (following) and
        // RelationUserFragment is page 1 (fans).
        fragments.add(new RelationUserFragment2());
        fragments.add(new RelationUserFragment());
        RelationPagerAdapter pagerAdapter = new RelationPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // With two pages the limit is 2, so neither fragment is torn down when the user swipes
        // away from it.
        viewPager.setOffscreenPageLimit(fragments.size());

        ImmersionBar.with(this)
                .statusBarColor(R.color.color_F0F0F0)
                .autoStatusBarDarkModeEnable(true, 0f)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();

        // An extra of 1 opens the fans tab. A value of 0, a missing extra or any other value falls
        // through to the following tab.
        final int userType = getIntent().getIntExtra("extra_relation_user_type", 0);
        // Both labels start at zero and change only when setFollowingCount or setFansCount is
        // called again.
        setFollowingCount(0);
        setFansCount(0);
        bindListeners();
        // onCreate already runs on the UI thread, so runOnUiThread runs selectTab at once. The
        // listeners are bound one line earlier and stay in sync from the first selection.
        runOnUiThread(() -> selectTab(userType));

        AppHelper.loadBlockAction(RelationUserActivity.this, UserBlockAction.CHAT);
    }

    public final void bindListeners() {
        // Checking a button moves the pager, and paging checks the matching button. The loop stops
        // because re-checking a checked button and setting the current page again both do nothing.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.btn_user_following) {
                viewPager.setCurrentItem(0);
            } else if (checkedId == R.id.btn_user_fans) {
                viewPager.setCurrentItem(1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // no-op
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // no-op
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes instead of tapping a button.
                switch (position) {
                    case 1:
                        fansButton.setChecked(true);
                        break;
                    case 0:
                        followingButton.setChecked(true);
                        break;
                }
            }
        });
    }

    /**
     * Sets the pager and the radio button together. When bindListeners has already run, either
     * call alone would bring the other into line.
     */
    public final void selectTab(int userType) {
        switch (userType) {
            case 1:
                viewPager.setCurrentItem(1);
                fansButton.setChecked(true);
                break;
            default:
            case 0:
                viewPager.setCurrentItem(0);
                followingButton.setChecked(true);
                break;
        }
    }

    /**
     * Label text comes from AppHelper with the total passed in. For example, onCreate passes 0 to
     * show the initial zero count.
     */
    public void setFollowingCount(long total) {
        followingButton.setText(AppHelper.formatFollowingCount(this, total));
    }

    public void setFansCount(long total) {
        fansButton.setText(AppHelper.formatFansCount(this, total));
    }

    /**
     * Serves pages straight from the shared list. FragmentPagerAdapter calls getItem only for a
     * position that has no fragment yet, and the result is cast from Object to Fragment.
     */
    public static class RelationPagerAdapter extends FragmentPagerAdapter {

        public final List<Object> fragments;

        public RelationPagerAdapter(FragmentManager fragmentManager, List<Object> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Every branch returns the list entry at that position, so any index beyond the list
            // size throws from List.get.
            switch (position) {
                case 0:
                case 1:
                    return (Fragment) fragments.get(position);
                default:
                    return (Fragment) fragments.get(position);
            }
        }

    }

}

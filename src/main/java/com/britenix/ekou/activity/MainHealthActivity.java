/*
 * Shows the health training fragment as the only page of a view pager. It defines the pager
 * adapter class that MainRankActivity also uses.
 */
package com.britenix.ekou.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.game.ui.HealthTrainingFragment;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MainHealthActivity extends BaseActivity {
    public final List<Object> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_health);

        ViewPager viewPager = findViewById(R.id.view_pager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        HealthTrainingFragment fragment = new HealthTrainingFragment();
        fragments.add(fragment);
        MainPagerAdapter adapter = new MainPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, which here is one.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Serves pages directly from the list it is given and keeps that list by reference. The count
     * follows the list size, and each entry must be a Fragment for the cast in getItem.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {
        public final List<Object> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Object> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            if (position != 0) {
                return (Fragment) fragments.get(position);
            }
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

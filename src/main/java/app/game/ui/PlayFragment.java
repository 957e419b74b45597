/*
 * Shows a MainPlayFragment as the only page of a ViewPager. The page list is rebuilt on each
 * onCreateView and passed by reference to a PlayPagerAdapter that uses the child fragment manager.
 */
package app.game.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.finding.MainPlayFragment;
import app.util.AppUtils;

import base.ui.BaseFragment;

import com.sevenblock.uekou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-page host: MainPlayFragment in a ViewPager.
 */
public class PlayFragment extends BaseFragment
{
    /**
     * The adapter holds this same list object, so its count follows the list's size when it is
     * asked.
     */
    @NonNull
    public final List<Object> fragments = new ArrayList<>();

    @Override
    public void initImmersionBar()
    {
        AppUtils.setNavigationBarStyle(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getContext(), R.layout.main_play_fragment, null);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        FragmentManager fragmentManager = getChildFragmentManager();
        // A new page fragment is created each time the view is built.
        MainPlayFragment playListFragment = new MainPlayFragment();
        // The list outlives a destroyed view, so a new view starts it again from empty.
        fragments.clear();
        fragments.add(playListFragment);
        PlayPagerAdapter pagerAdapter = new PlayPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, 1 here.
        viewPager.setOffscreenPageLimit(fragments.size());
        return view;
    }

    public static class PlayPagerAdapter extends FragmentPagerAdapter
    {

        public final List<Object> fragments;

        public PlayPagerAdapter(FragmentManager fm, List<Object> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Both paths do the same lookup; an out-of-range position throws
            // IndexOutOfBoundsException and a non-Fragment entry throws ClassCastException.
            if (position == 0) {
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

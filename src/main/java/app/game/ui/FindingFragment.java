/*
 * Shows a FindingStatusFragment as the only page of a ViewPager and keeps that page in step with a
 * radio button. onCreateView inflates the layout, rebuilds the page list, gives it to a
 * FindingPagerAdapter backed by the child fragment manager, and then calls addListeners. The
 * listeners sync both ways: checking the status button selects page 0, and selecting page 0 checks
 * the button. The list field is passed to the adapter by reference, so the adapter reports
 * whatever the list holds when the ViewPager asks.
 */
package app.game.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.finding.FindingStatusFragment;
import app.util.AppUtils;

import base.ui.BaseFragment;

import com.sevenblock.uekou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host with a single page, FindingStatusFragment, in a ViewPager kept in step with a radio
 * group.
 */
public class FindingFragment extends BaseFragment
{
    public RadioGroup radioGroup;
    public RadioButton findingStatusButton;
    public ViewPager viewPager;
    /**
     * Recreated on every onCreateView and stored as the list's only entry, so it always matches
     * page 0 of the current view.
     */
    public FindingStatusFragment activeFragment;
    /**
     * The adapter keeps this same list object rather than its own copy, so getCount follows any
     * change made to it here.
     */
    @NonNull
    public final List<Object> fragments = new ArrayList<>();

    @Override
    public void initImmersionBar()
    {
        AppUtils.setNavigationBarStyle(getActivity(), false);
    }

    /**
     * Needs radioGroup, viewPager and findingStatusButton already set, so it must run after the
     * findViewById calls in onCreateView; earlier, the first dereference throws
     * NullPointerException.
     */
    public final void addListeners()
    {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the status button maps to a page; any other checked id leaves the pager
                // where it is.
                if (checkedId == R.id.btn_finding_status) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The reverse direction: landing on page 0 by swipe or code checks the matching
                // button.
                if (position == 0) {
                    findingStatusButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getContext(), R.layout.main_finding_fragment, null);
        radioGroup = view.findViewById(R.id.selector);
        findingStatusButton = view.findViewById(R.id.btn_finding_status);
        viewPager = view.findViewById(R.id.view_pager);
        // The child manager nests the page fragments under this fragment's own lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        activeFragment = new FindingStatusFragment();
        // The list outlives a destroyed view, so a new view starts it again from empty.
        fragments.clear();
        fragments.add(activeFragment);
        FindingPagerAdapter pagerAdapter = new FindingPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // With one page the limit is 1, so the neighbours of the current page are kept alive
        // instead of being rebuilt when the user leaves them.
        viewPager.setOffscreenPageLimit(fragments.size());
        addListeners();
        return view;
    }

    public static class FindingPagerAdapter extends FragmentPagerAdapter
    {

        public final List<Object> fragments;

        public FindingPagerAdapter(FragmentManager fm, List<Object> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Both paths do the same lookup; a position outside 0..size-1 throws
            // IndexOutOfBoundsException, and a list entry that is not a Fragment throws
            // ClassCastException.
            if (position == 0 || position == 1) {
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

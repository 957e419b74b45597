/*
 * Nests two ranking lists in a ViewPager switched by a RadioGroup: the heart rank list on page 0
 * and the duration rank list on page 1. As in the parent finding screen, the tab listener moves
 * the pager and the page listener checks the matching button, keeping the two in step. When an
 * activity is present it colors the navigation bar and gives it dark icons.
 */
package app.finding;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import base.ui.BaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GameRankFragment extends BaseFragment {

    /**
     * Page list in pager order, shared by reference with RankPagerAdapter.
     */
    public final List<Object> fragments = new ArrayList<>();
    public RadioGroup tabGroup;
    public ViewPager viewPager;
    public RadioButton durationRankButton;
    public RadioButton heartRankButton;


    @Override
    public void initImmersionBar() {
        Activity activity = getActivity();
        // Returns without styling when no activity is attached.
        if (activity == null) {
            return;
        }
        ImmersionBar.with(this)
                .navigationBarColor(R.color.color_main_menu)
                .navigationBarDarkIcon(true, 0.0f)
                .init();
    }

    public final void setupListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Heart rank maps to page 0 and duration rank to page 1, matching the add order in
                // onCreateView below. Swapping the add order without changing these indices would
                // put each tab on the wrong list.
                if (checkedId == R.id.btn_heart_rank) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.btn_duration_rank) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the tab mapping: page 0 checks the heart button and page 1 the duration
                // button. Each check fires the RadioGroup listener, which asks for the page
                // already shown.
                switch (position) {
                    case 0:
                        heartRankButton.setChecked(true);
                        break;
                    case 1:
                        durationRankButton.setChecked(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_rank_fragment, null);
        tabGroup = rootView.findViewById(R.id.selector);
        heartRankButton = rootView.findViewById(R.id.btn_heart_rank);
        durationRankButton = rootView.findViewById(R.id.btn_duration_rank);
        viewPager = rootView.findViewById(R.id.view_pager);
        // The child fragment manager is used because the two rank lists are nested inside this
        // fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        final RankListFragment2 rankFragment2 = new RankListFragment2();
        final RankListFragment rankFragment = new RankListFragment();

        // This add order fixes the page indices: RankListFragment2 becomes page 0, under the heart
        // rank tab. The list outlives a destroyed view, so a new view starts it again from empty.
        fragments.clear();
        fragments.add(rankFragment2);
        fragments.add(rankFragment);
        RankPagerAdapter pagerAdapter = new RankPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the page count of 2, switching tabs does not destroy either
        // page's view. As a result, RankListFragment2 does not rerun the initial refresh it starts
        // when its view is built.
        viewPager.setOffscreenPageLimit(fragments.size());
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static class RankPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same list instance the fragment fills, read by position.
         */
        public final List<Object> fragments;

        public RankPagerAdapter(FragmentManager fragmentManager, List<Object> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:

                    break;
                case 1:

                    break;
            }
            // Position indexes the shared list directly. The cast requires every entry to be a
            // Fragment.
            return (Fragment) fragments.get(position);
        }
    }
}

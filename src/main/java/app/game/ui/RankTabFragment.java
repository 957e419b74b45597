/*
 * Hosts two leaderboard pages, HeartRankFragment and RankListFragment, in a ViewPager kept in step
 * with a two-button RadioGroup. Checking a button moves the pager to page 0 or 1, and selecting a
 * page checks the matching button. That check fires the group listener again, which then asks for
 * the page that is already shown. The page fragments are created anew on each onCreateView and
 * handed to a FragmentPagerAdapter that uses the child fragment manager.
 */
package app.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.finding.RankListFragment;
import base.ui.BaseFragment;

import com.sevenblock.uekou.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RankTabFragment extends BaseFragment {

    /**
     * Host context saved in onAttach and used to inflate the layout.
     */
    Context context;

    private RadioGroup tabSelector;
    private RadioButton heartRankTab;
    private RadioButton durationRankTab;
    private ViewPager viewPager;
    /**
     * Typed as Object, so the adapter casts each entry back to Fragment.
     */
    private final List<Object> fragments = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(context, R.layout.game_rank_fragment, null);

        tabSelector = rootView.findViewById(R.id.selector);
        heartRankTab = rootView.findViewById(R.id.btn_heart_rank);
        durationRankTab = rootView.findViewById(R.id.btn_duration_rank);
        viewPager = rootView.findViewById(R.id.view_pager);

        // The child manager ties the page fragments to this fragment rather than to the activity.
        FragmentManager fragmentManager = getChildFragmentManager();

        // The list outlives a destroyed view, so a new view starts it again from empty.
        fragments.clear();
        fragments.add(new HeartRankFragment());
        fragments.add(new RankListFragment());

        RankPagerAdapter adapter = new RankPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so both pages stay created while either one is shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        bindListeners();

        return rootView;
    }

    /**
     * Does nothing, so the status bar keeps whatever settings it already has.
     */
    @Override
    public void initImmersionBar() {
    }

    private void bindListeners() {
        tabSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two tab buttons leaves the page unchanged.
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
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 check no tab; with two pages, none occur.
                switch (position) {
                    case 0:
                        heartRankTab.setChecked(true);
                        break;

                    case 1:
                        durationRankTab.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Static, so it holds no reference to the outer fragment. It keeps the list it is given, so
     * clearing that list in onCreateView also changes what this adapter sees.
     */
    public static class RankPagerAdapter extends FragmentPagerAdapter {

        private final List<Object> fragments;
        public RankPagerAdapter(FragmentManager fm, List<Object> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {

            // Cases 0 and 1 return the same as the default branch: the position indexes the list
            // directly, and an out-of-range position throws IndexOutOfBoundsException.
            switch (position) {
                case 0:
                    return (Fragment) this.fragments.get(0);

                case 1:
                    return (Fragment) this.fragments.get(1);

                default:
                    return (Fragment) this.fragments.get(position);
            }
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    /**
     * Static accessors give other classes in the package the pager and both tab buttons.
     */
    static ViewPager getViewPager(RankTabFragment fragment) {
        return fragment.viewPager;
    }

    static RadioButton getHeartRankTab(RankTabFragment fragment) {
        return fragment.heartRankTab;
    }

    static RadioButton getDurationRankTab(RankTabFragment fragment) {
        return fragment.durationRankTab;
    }
}

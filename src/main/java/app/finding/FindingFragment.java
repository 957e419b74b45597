/*
 * Hosts two pages, a finding-status page and a game-rank page, in a ViewPager kept in step with a
 * RadioGroup of tabs, plus a battery indicator for a device. Each of the two listens to the other:
 * a tab tap moves the pager, and a swipe checks the matching button. Device results posted on
 * EventBus drive the indicator. An info result sets the charge and ends loading, while a
 * disconnect returns it to loading. The loading flag also picks which device screen opens when the
 * indicator is tapped.
 */
package app.finding;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.action.AppHelper;

import base.ui.BaseFragment;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.hardware_lib.result.DisConnectDeviceResult;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.BleDeviceConnectedActivity;
import com.britenix.ekou.activity.BleDeviceNotConnectActivity;
import com.britenix.ekou.ui.CustomCircleProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class FindingFragment extends BaseFragment {

    public CustomCircleProgressBar batteryView;
    /**
     * Pages in pager order. The same list instance is handed to FindingPagerAdapter, which reads
     * it by position.
     */
    public final List<Object> fragments = new ArrayList<>();
    public FindingStatusFragment findingFragment;
    public GameRankFragment rankFragment;
    public RadioGroup tabGroup;
    public ViewPager viewPager;
    public RadioButton rankButton;
    public RadioButton findingStatusButton;
    /**
     * Set in onAttach and used as the launch context in openDeviceActivity.
     */
    public Context hostContext;

    @Override
    public void initImmersionBar() {
        AppHelper.setNavigationBarStyle(getActivity(), false);
    }

    public final void setupListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab IDs map to the fixed pager indices 0 and 1, which come from the add order in
                // onCreateView. Any other ID leaves the pager where it is.
                if (checkedId == R.id.btn_finding_status) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.btn_rank) {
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
                switch (position) {
                    case 0:
                        // Checking a button fires the RadioGroup listener above, which then asks
                        // the pager for the page that is already current.
                        findingStatusButton.setChecked(true);
                        break;
                    case 1:
                        rankButton.setChecked(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_finding_fragment, null);
        tabGroup = rootView.findViewById(R.id.selector);
        findingStatusButton = rootView.findViewById(R.id.btn_finding_status);
        rankButton = rootView.findViewById(R.id.btn_rank);
        viewPager = rootView.findViewById(R.id.view_pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        findingFragment = new FindingStatusFragment();
        rankFragment = new GameRankFragment();
        // This add order fixes the page indices used by the tab listeners. The list outlives a
        // destroyed view, so a new view starts it again from empty.
        fragments.clear();
        fragments.add(findingFragment);
        fragments.add(rankFragment);
        FindingPagerAdapter pagerAdapter = new FindingPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count of 2, so neither page is torn down when it is swiped off
        // screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        batteryView = rootView.findViewById(R.id.device_battery);
        // The indicator starts in loading until the first DeviceInfoResult arrives.
        // openDeviceActivity treats that state as not connected.
        batteryView.setLoading(true);
        batteryView.setOnClickListener(v -> openDeviceActivity(v));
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
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceInfoResult(DeviceInfoResult result) {
        // The value from getElectricityQuantity goes straight to setProgress, with no scaling
        // here.
        batteryView.setProgress(result.getElectricityQuantity());
        batteryView.setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisConnectDeviceResult(DisConnectDeviceResult result) {
        // Only the loading state changes; the last progress value stays in place.
        batteryView.setLoading(true);
    }

    public static class FindingPagerAdapter extends FragmentPagerAdapter {

        /**
         * Stored as passed in, so changes to the fragment's list show up in getCount and getItem.
         */
        public final List<Object> fragments;

        public FindingPagerAdapter(FragmentManager fragmentManager, List<Object> fragments) {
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

    private void openDeviceActivity(View v) {
        Intent intent = null;
        // The loading flag decides which screen opens. Loading, set at start and after a
        // disconnect, opens the not-connected screen. After a DeviceInfoResult it opens the
        // connected screen.
        if (batteryView.isLoading()) {
            intent = new Intent(hostContext, BleDeviceNotConnectActivity.class);
        } else {
            intent = new Intent(hostContext, BleDeviceConnectedActivity.class);
        }
        hostContext.startActivity(intent);
    }
}

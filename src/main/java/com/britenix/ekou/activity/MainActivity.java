/*
 * Hosts the app's four main tabs in a pager that cannot be swiped, kept in step with a
 * radio-button menu in both directions. On start it requests permissions, and the permission
 * result then starts setup: location updates, profile and block-action loading, battery service
 * binding and presenter start. Device info reports drive a chain of requests: a random challenge
 * goes to the device, its reply is verified, and then the device is registered and possibly bound.
 * Remote game results each get a handler that fetches the duration summary, submits the result and
 * may show a record popup.
 */
package com.britenix.ekou.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import app.util.HexUtil;
import app.ble2.GameSession;
import app.core.UserSession;
import app.core.DeviceFacade;
import app.bridge.NativeBleController;
import app.callback.SubscriberCallback;
import app.net.api.ApiService;
import app.util2.Logger;
import app.util2.ToastUtils;
import app.util2.UserProfileUtils;
import app.popup.DurationRecordPopup;
import app.state.PairingState;
import app.state.NetworkStatusEvent;
import app.main.core.ui.DialogUtils;
import app.util.AppUtils;
import app.util.MainPresenter;
import app.ui.handler.WeakHandler;
import app.game.ui.FindingFragment;
import app.game.ui.MeFragment;
import app.game.ui.MessageFragment;
import app.game.ui.PlayFragment;

import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.britenix.ekou.common.response.RemoteGameResult;
import app.core.AppContext;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.response.DurationSummary;
import com.britenix.ekou.common.response.SafeRandomResponseBean;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.service.UpdateDeviceBatteryService;
import com.britenix.ekou.view.MyRadioButton;
import com.britenix.ekou.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds the four tab fragments in the page order play, finding, message, me. The pager adapter
     * keeps this same list, so these indexes are the page indexes used by both listeners and by
     * onNewIntent.
     */
    public final List<Object> fragments = new ArrayList<>();

    public MainPresenter mainPresenter;
    /**
     * Created with a different second argument from mainPresenter and used only for binding the
     * device after registration, while mainPresenter runs initialize and loadData.
     */
    public MainPresenter secondaryPresenter;

    public RadioGroup menuGroup;
    public NoScrollViewPager viewPager;
    public MyRadioButton playButton;
    public MyRadioButton findingButton;
    public MyRadioButton messageButton;
    public MyRadioButton meButton;

    public PlayFragment homeFragment;
    public FindingFragment findingFragment;
    public MessageFragment messageFragment;
    public MeFragment meFragment;

    public View rootView;
    public int currentPage = 0;
    /**
     * Set by the first back press and cleared two seconds later, so a second press within that
     * window leaves the activity.
     */
    public boolean backPressedOnce;
    /**
     * True only when bindService reported success, so onDestroy unbinds only a binding that
     * actually took place.
     */
    public boolean serviceBound;

    /**
     * Both callbacks are empty; with BIND_AUTO_CREATE the binding itself keeps the battery service
     * created while this activity stays bound.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Second step of the device check: the server's random value goes to the device through
     * readData, and the hex of the device's reply is sent to verifyDevice together with the random
     * value and its key. deviceInfoCallback handles the answer.
     */
    public final SubscriberCallback<SafeRandomResponseBean> randomCallback = new SubscriberCallback<SafeRandomResponseBean>() {
        @Override
        public void onSuccess(SafeRandomResponseBean result) {
            final String content = HexUtil.toHex(DeviceFacade.getInstance().readData(result.getRandom()));

            final DeviceInfoResult deviceInfo = UserSession.getDeviceInfo();
            // Without cached device info there is no serial to send, so the chain stops here and
            // verification is not requested.
            if (deviceInfo == null) {
                return;
            }

            final String deviceId = deviceInfo.getSn();
            Logger.debug(TAG, "sn = " + deviceId);

            ProgressSubscriberWrapper<Object> subscriber = new ProgressSubscriberWrapper<>(
                    getApplicationContext(), false, deviceInfoCallback, getLifecycle());
            ApiService.getInstance().verifyDevice(
                    deviceId, content, result.getRandom(), result.getRandomKey())
                    .subscribe(subscriber);
        }

        @Override
        public void onFailure(HttpFailedReason type, Throwable e) {
        }
    };

    /**
     * Runs once the device is verified. It registers the device.
     */
    public final SubscriberCallback<Object> deviceInfoCallback = new SubscriberCallback<Object>() {
        // After verification it sets ignoreFlag on the session, then registers the device using
        // its serial, a serial prefix and both versions prefixed with V. Registration replies go
        // to emptyCallback, which does nothing with them.
        @Override
        public void onSuccess(Object result) {
            Logger.debug(TAG, "\u8bbe\u5907\u8ba4\u8bc1\u6210\u529f");

            UserSession.ignoreFlag(true);

            final DeviceInfoResult deviceInfo = UserSession.getDeviceInfo();
            if (deviceInfo == null) {
                return;
            }

            final String deviceId = deviceInfo.getSn();
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }

            // Uses the first three characters of the serial as the code, so the serial must hold
            // at least three characters or substring throws.
            final String code = deviceId.substring(0, 3);
            final String hardwareVersion = "V" + deviceInfo.getHardwareVersion();
            final String softwareVersion = "V" + deviceInfo.getSoftwareVersion();
            ProgressSubscriberWrapper<Object> objectProgressSubscriberWrapper =
                    new ProgressSubscriberWrapper<>(getApplicationContext(), false, emptyCallback,
                            getLifecycle());
            ApiService.getInstance().registerDevice(code, deviceId, softwareVersion, hardwareVersion)
                    .subscribe(objectProgressSubscriberWrapper);

            // Binding happens only when the charge is above 30: a reading of 31 binds and 30 does
            // not. Registration above is sent either way.
            if (deviceInfo.getElectricityQuantity() > 30) {
                secondaryPresenter.bindDevice(GameSession.getInstance().getDeviceAddress(), deviceId, softwareVersion, getLifecycle());
            }
        }

        @Override
        public void onFailure(HttpFailedReason type, Throwable e) {

        }
    };

    public final SubscriberCallback<Object> emptyCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object result) {

        }

        @Override
        public void onFailure(HttpFailedReason type, Throwable e) {
        }
    };

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Checks the button at the same index as the new page and records the page in currentPage,
        // which onNewIntent compares against. Positions outside 0 to 3 change no button.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
            case 0:
                playButton.setChecked(true);
                break;
            case 1:
                findingButton.setChecked(true);
                break;
            case 2:
                messageButton.setChecked(true);
                break;
            case 3:
                meButton.setChecked(true);
                break;
            }
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Maps the checked button to its page index and its background. The message tab gets a flat
     * grey root and a white menu, and every other tab gets the image background. Opening messages
     * also clears its counts with resetCounts.
     */
    public final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int checkedRadioButtonId = group.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.rb_message) {
                rootView.setBackgroundResource(R.color.color_F0F0F0);
                menuGroup.setBackgroundResource(R.drawable.main_activity_menu_bg_white);
            } else {
                rootView.setBackgroundResource(R.mipmap.bg_activity);
                menuGroup.setBackgroundResource(R.drawable.main_activity_menu_bg);
            }

            if (checkedRadioButtonId == R.id.rb_play) {
                viewPager.setCurrentItem(0, false);
            } else if (checkedRadioButtonId == R.id.rb_finding) {
                viewPager.setCurrentItem(1, false);
            } else if (checkedRadioButtonId == R.id.rb_message) {
                viewPager.setCurrentItem(2, false);
                messageFragment.resetCounts();
            } else if (checkedRadioButtonId == R.id.rb_me) {
                viewPager.setCurrentItem(3, false);
            }

            // The profile card is released whenever any tab other than me is checked.
            if (checkedRadioButtonId != R.id.rb_me) {
                meFragment.releaseProfileCard();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainPresenter = new MainPresenter(this, 1);
        secondaryPresenter = new MainPresenter(this, 0);

        // Presenters are created before this call because below API 23 the permission result
        // handler runs at once and calls mainPresenter.initialize.
        initView();
        requestAppPermissions();
        AppContext.getInstance().startBackgroundTasks();
    }

    public final void requestAppPermissions() {
        // Runtime permissions exist from API 23. Below that nothing is requested, and the setup in
        // onRequestPermissionsResult runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 12288 is the request code that onRequestPermissionsResult matches before it starts
            // setup.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    12288);
        } else {
            onRequestPermissionsResult(12288, new String[0], new int[0]);
        }
    }

    /**
     * Reloads the profile and block actions when the network is connected. A disconnected event
     * does nothing.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onNetworkStatusEvent(NetworkStatusEvent event) {
        if (event.isConnected()) {
            loadUserProfile();
            loadBlockActions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Setup runs whenever this request returns, whatever the user granted.
        // AppUtils.checkPermissions receives the results, and location updates, profile, block
        // actions, battery binding and presenter start follow in that order.
        if (requestCode == 12288) {
            AppUtils.checkPermissions(this, permissions, grantResults);
            AppContext.getInstance().startLocationUpdates();

            loadUserProfile();
            loadBlockActions();
            bindBatteryService();

            mainPresenter.initialize("V1.1.2", getLifecycle());
        }
    }

    /**
     * The reply is passed to checkUserProfile through profileCallback, with the request tied to
     * this activity's lifecycle.
     */
    public final void loadUserProfile() {
        ProgressSubscriberWrapper<UserProfileBean> subscriber =
                new ProgressSubscriberWrapper<>(this, false, profileCallback, getLifecycle());
        ApiService.getInstance().getUserProfile().subscribe(subscriber);
    }

    public SubscriberCallback<UserProfileBean> profileCallback = new SubscriberCallback<UserProfileBean>() {

        @Override
        public void onSuccess(UserProfileBean result) {
            checkUserProfile(result);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {

        }
    };

    public final void loadBlockActions() {
        ProgressSubscriberWrapper<List<UserBlockActionResult>> subscriber =
                new ProgressSubscriberWrapper<>(this, false, blockActionCallback, getLifecycle());
        ApiService.getInstance().getBlockActions().subscribe(subscriber);
    }

    public SubscriberCallback<List<UserBlockActionResult>> blockActionCallback =
            new SubscriberCallback<List<UserBlockActionResult>>() {
                @Override
                public void onSuccess(List<UserBlockActionResult> result) {
                    // Each block action is stored in the session one by one. An empty list stores
                    // nothing and logs a count of 0.
                    for (UserBlockActionResult blockAction : result) {
                        UserSession.recordBlockAction(blockAction);
                    }

                    Logger.debug(TAG, "\u64cd\u4f5c\u9650\u5236\u4e2a\u6570:" + result.size());
                }

                @Override
                public void onFailure(HttpFailedReason reason, Throwable error) {
                }
            };

    /**
     * The user stays here only when the profile has a nickname. Otherwise it opens
     * CreateUserInfoActivity and finishes this activity, unless the activity is already finishing.
     */
    public final void checkUserProfile(UserProfileBean value) {
        if (UserProfileUtils.hasNickname(value)) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        navigateTo(CreateUserInfoActivity.class);
        finish();
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            ToastUtils.showShortToastById(R.string.press_back_again_to_finish);

            // A Handler created on the main thread clears the flag after 2000 ms.
            new Handler().postDelayed(this::resetBackPressed, 2000);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return this new intent, so the extras below come from it and
        // not from the intent that first launched the activity.
        setIntent(intent);

        // The page index comes from the extra and is 0 (play) when absent. The pager moves only
        // when it differs from currentPage, and onPageSelected then checks the matching button.
        int page = getIntent().getIntExtra("extra.start.fragment", 0);
        if (currentPage != page) {
            viewPager.setCurrentItem(page, false);

            if (page == 1) {
                getIntent().getIntExtra("extra.finding.fragment.page", 0);
                getIntent().getIntExtra("extra.finding.fragment.page", 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteGameResult(RemoteGameResult result) {
        // Results that are neither dual control nor from the player are dropped, and either flag
        // alone is enough to continue.
        if (!result.isDualControl() && !result.isPlayer()) {
            return;
        }

        // Each result gets its own handler, and message 1 starts that handler's duration summary
        // request.
        RemoteGameHandler remoteGameHandler = new RemoteGameHandler(this, result);
        remoteGameHandler.sendEmptyMessage(1);
    }

    public final void bindBatteryService() {
        final Intent service = new Intent();
        service.setClass(this, UpdateDeviceBatteryService.class);
        serviceBound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        profileCallback = null;
        blockActionCallback = null;

        // Stops the AppContext timers and the location updates started in the permission result
        // path, then clears its callbacks.
        AppContext.getInstance().stopTimers();
        AppContext.getInstance().stopLocationUpdates();
        AppContext.getInstance().clearCallbacks();

        Logger.debug(TAG,"onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    public final void initView() {
        rootView = findViewById(R.id.rl_parent);

        menuGroup = findViewById(R.id.main_menu);
        viewPager = findViewById(R.id.fragment_container);
        playButton = findViewById(R.id.rb_play);
        // A click on play posts a PairingState event each time, even when play is already checked,
        // because click listeners fire separately from check changes.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new PairingState());
            }
        });

        findingButton = findViewById(R.id.rb_finding);
        messageButton = findViewById(R.id.rb_message);
        meButton = findViewById(R.id.rb_me);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Fragments are added in the order that matches the page indexes used by both listeners
        // and by onNewIntent.
        homeFragment = new PlayFragment();
        fragments.add(homeFragment);

        findingFragment = new FindingFragment();
        fragments.add(findingFragment);

        messageFragment = new MessageFragment();
        fragments.add(messageFragment);

        meFragment = new MeFragment();
        fragments.add(meFragment);

        MainPagerAdapter adapter = new MainPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        // Swiping is turned off, so pages change only through the menu or calls to setCurrentItem.
        viewPager.setNoScroll(true);
        // The offscreen limit equals the page count, so with four pages every fragment stays
        // created while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(pageChangeListener);

        menuGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Opens the page stored in currentPage, which starts at 0 (play).
        viewPager.setCurrentItem(currentPage, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Presenter data is reloaded only for request 12289 with RESULT_OK; other results are
        // ignored here.
        if (requestCode == 12289 && resultCode == RESULT_OK) {
            mainPresenter.loadData();
        }
    }

    /**
     * Wraps the shared fragment list. getCount follows its size, and getItem casts the entry at
     * each index to Fragment, so every entry must be a Fragment.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {
        public final List<Object> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Object> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            if (position != 0 && position != 1) {
                return (Fragment) fragments.get(position);
            }
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Handles each device info report. It shows the charge in the battery dialog, starts the
     * device check when the report is flagged isFirstTime, and sends a forced idle motion when the
     * charge is 0.
     */
    @Override
    public void onDeviceInfoReceived(DeviceInfoResult deviceInfo) {
        DialogUtils.updateBattery(deviceInfo.getElectricityQuantity());

        if (deviceInfo.isFirstTime()) {
            loadDeviceAuth();
        }

        if ((deviceInfo.getElectricityQuantity() == 0)) {
            NativeBleController.getInstance().sendForcedIdleMotion();
        }
    }

    /**
     * First step of the device check: it asks the server for a random challenge, and
     * randomCallback handles the reply.
     */
    public final void loadDeviceAuth() {
        ProgressSubscriberWrapper<SafeRandomResponseBean> subscriberWrapper =
                new ProgressSubscriberWrapper<>(getApplicationContext(),
                        false, randomCallback, getLifecycle());
        ApiService.getInstance().getDeviceAuth().subscribe(subscriberWrapper);
    }

    /**
     * Sets the count badge on the message button. The null check lets callers reach it before
     * initView has found the button.
     */
    public void setMessageCorner(int corner) {
        MyRadioButton button = this.messageButton;
        if (button != null) {
            button.setCorner(corner);
        }
    }

    /**
     * Handles one remote game result. On message 1 it fetches the duration summary, then submits
     * the result, and once the submit succeeds it shows a record popup if the game duration
     * reaches the stored history. Requests use the app context and the process lifecycle rather
     * than the activity.
     */
    public static final class RemoteGameHandler extends WeakHandler<MainActivity> {
        public final RemoteGameResult gameResult;
        public final Context context;

        /**
         * Set from the summary reply and read later by the submit callback.
         */
        public DurationSummary summary;

        public RemoteGameHandler(MainActivity activity, RemoteGameResult result) {
            super(activity);

            gameResult = result;
            context = AppContext.getInstance().getContext();
        }

        public final SubscriberCallback<DurationSummary> summaryCallback = new SubscriberCallback<DurationSummary>() {
            @Override
            public void onSuccess(DurationSummary result) {
                summary = result;
                ProgressSubscriberWrapper<Object> wrapper =
                        new ProgressSubscriberWrapper<>(context, false,
                                new SubscriberCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        // Example: with a history of 120, a duration of 150 or of
                                        // 120 shows the popup and 100 does not. With no summary
                                        // nothing is shown.
                                        final int historyDuration = summary == null ? 0 : summary.getHistoryDuration();
                                        if (summary == null || gameResult.getDuration() < historyDuration) {
                                            return;
                                        }

                                        // The popup attaches to whatever activity AppContext
                                        // reports as current, which need not be MainActivity, and
                                        // it is skipped when there is none.
                                        final Activity activity = AppContext.getInstance().getCurrentActivity();
                                        if (activity == null) {
                                            return;
                                        }

                                        DurationRecordPopup popup = new DurationRecordPopup(activity, gameResult.getDuration());
                                        popup.showAtLocation(activity.getWindow().getDecorView(),
                                                Gravity.CENTER, -1, -1);
                                    }

                                    @Override
                                    public void onFailure(HttpFailedReason type, Throwable e) {

                                    }
                                }, ProcessLifecycleOwner.get().getLifecycle());
                // Without a device model code the result is never submitted and no popup appears.
                final String modelCode = AppUtils.getDeviceModelCode();
                if (app.util2.AppUtils.isEmpty(modelCode)) {
                    return;
                }

                ApiService.getInstance().submitGameResult(
                        V2TIMManager.getInstance().getLoginUser(), gameResult.getRemoteLoveId(),
                        gameResult.getChannelId(), gameResult.getTouchTime(), gameResult.getHeartIndex(),
                        gameResult.getStartTime(), gameResult.getEmoji(),
                        gameResult.getScore(), gameResult.getDuration(), modelCode)
                        .subscribe(wrapper);
            }

            @Override
            public void onFailure(HttpFailedReason type, Throwable e) {
            }
        };

        @Override
        public void handleWeakMessage(MainActivity activity, Message msg) {
            // Only what 1 starts the summary request; any other message is ignored.
            if (msg.what == 1) {
                ProgressSubscriberWrapper<DurationSummary> subscriber =
                        new ProgressSubscriberWrapper<>(context, false, summaryCallback,
                                ProcessLifecycleOwner.get().getLifecycle());
                ApiService.getInstance().getDurationSummary().subscribe(subscriber);
            }
        }
    }
}

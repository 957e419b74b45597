/*
 * Drives a screen where the user publishes a mood and scans for other users who are also
 * searching. Publishing passes a block check, calls the API, then sets a one-hour lock and starts
 * a scan by clicking rescanGroup. A scan starts a ripple and a spinning rescan icon, and 3000 ms
 * later FindingHandler requests the user list. The list callback fills up to six index-aligned
 * slots and stops both animations. The countdown reads lockedTime, a wall-clock end point written
 * by the publish and countdown callbacks, and ticks once per second through the handler. onAttach
 * must run before the view is built, since it creates the handler that onViewCreated posts to.
 */
package app.finding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import base.ui.BaseFragment;
import app.core.UserSession;
import app.action.AppHelper;
import app.api.ApiClient;
import app.popup.MoodPopup;
import app.ui.handler.WeakHandler;
import app.util2.ClickUtils;
import app.util2.ImageLoader;
import app.util2.ScreenUtils;
import app.util2.TimeFormatUtils;
import app.callback.SubscriberCallback;

import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.FindingUserResultBean;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.ScanUserAnimationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 寻找TA的动态页面
 */
public class FindingStatusFragment extends BaseFragment {

    /**
     * Created in onAttach and never replaced; it delivers the delayed countdown ticks and list
     * requests back to this fragment through WeakHandler.
     */
    public FindingHandler handler;
    /**
     * Context from onAttach; besides API subscribers it is cast to BaseActivity for the block
     * popup, so the host must be a BaseActivity.
     */
    public Context mContext;

    /**
     * Started in rescanListener around the avatar's centre and stopped in both branches of
     * userListCallback.
     */
    public ScanUserAnimationView rippleLayout;
    /**
     * publishGroup and countdownText are shown alternately by updateCountdownView; rescanGroup
     * stays disabled while a scan is running; userAvatarGroup's position and size set the ripple's
     * centre and start radius.
     */
    public View publishGroup, rescanGroup, userAvatarGroup;
    public ImageView userAvatarIm;
    public List<View> userGroups;
    public List<TextView> moodTextList;
    public List<ImageView> userAvatarList;
    public TextView countdownText, totalUserText;
    public ImageView rescanButton;
    /**
     * Null until the first tap on publishGroup; showMoodPopup replaces it with a new popup on
     * every tap.
     */
    public MoodPopup moodPopup;
    //锁定结束的时间点
    public long lockedTime;

    /**
     * Receives the mood and toy flag chosen in the popup. A non-null FINDING block result stops
     * the publish: the popup is closed and the block popup shown in its place. Otherwise
     * publishMood is sent, with the result going to publishCallback.
     */
    public final MoodPopup.PublishListener publishListener = new MoodPopup.PublishListener() {
        @Override
        public void onPublish(int moodType, boolean hasToy) {
            UserBlockActionResult actionResult = UserSession.getBlockAction(UserBlockAction.FINDING);
            // 黑名单
            if (actionResult != null) {
                if (moodPopup != null) {
                    moodPopup.dismiss();
                }
                // Casting mContext requires the hosting activity to be a BaseActivity.
                AppHelper.showBlockActionPopup((BaseActivity) mContext, actionResult, null);
                return;
            }
            ProgressSubscriberWrapper subscriber = new ProgressSubscriberWrapper<>(mContext, true, publishCallback, getLifecycle());
            ApiClient.getInstance().publishMood(moodType, hasToy).subscribe(subscriber);
        }
    };

    /**
     * On success the popup closes and the new end point lies in the future, so startCountdown
     * hides the publish group and shows the countdown text. The scan then starts with its
     * animation, as if the user had tapped rescan.
     */
    public SubscriberCallback<Object> publishCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            // Publishing only starts from the popup built in showMoodPopup, so moodPopup is set
            // by the time this runs.
            moodPopup.dismiss();
            //发布成功后设置最新时间为一小时以后
            lockedTime = System.currentTimeMillis() + 60 * 60 * 1000;
            // The end point is 3,600,000 ms ahead, so the first tick shows just under an hour
            // left.
            startCountdown();
            //自动触发搜索动作
            rescanGroup.callOnClick();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            // Only ApiException failures are handled; for any other error nothing happens and the
            // popup stays open.
            if (t instanceof ApiException) {
                ((ApiException) t).handle();
            }
        }
    };

    /**
     * Starts a scan. It disables the tapped view so no second scan can begin until
     * userListCallback re-enables rescanGroup. It starts the ripple, schedules the list request
     * 3000 ms later and spins the rescan icon.
     */
    public final View.OnClickListener rescanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isFastClick is keyed by the view id, so quick repeat taps on the same view are
            // dropped before anything is disabled.
            if (ClickUtils.isFastClick(v.getId())) {
                return;
            }
            v.setEnabled(false);
            // The centre is the avatar group's position within its parent plus half its size.
            // Example: a 200x200 group at (100, 300) gives a centre of (200, 400) and a start
            // radius of 100.
            int[] location = new int[2];
            location[0] = (int) userAvatarGroup.getX();
            location[1] = (int) userAvatarGroup.getY();
            int width = userAvatarGroup.getWidth();
            int height = userAvatarGroup.getHeight();
            // The ripple's end radius is half the screen height; the 5 and the white colour are
            // passed through to ScanUserAnimationView unchanged.
            int screenHeight = ScreenUtils.getScreenHeight(mContext);
            rippleLayout.start(
                    location[0] + width / 2, location[1] + height / 2, Math.min(width / 2, height / 2), screenHeight / 2, 5,
                    getResources().getColor(R.color.white));
            // The request is only sent after this fixed delay, so the ripple always runs at least
            // 3 s before a response can stop it.
            handler.sendEmptyMessageDelayed(FindingHandler.MSG_FINDING_LIST, 3000);

            // One full turn about the icon's own centre every 3000 ms at constant speed, repeated
            // without end; only clearAnimation in userListCallback stops it.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(3000);
            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rescanButton.startAnimation(rotateAnimation);
        }
    };

    /**
     * Both outcomes undo what rescanListener started: they stop the ripple, stop the spin and
     * re-enable rescanGroup. Only success updates the count and the slots, so a failure leaves the
     * previous users on screen.
     */
    public SubscriberCallback<FindingUserResultBean> userListCallback = new SubscriberCallback<FindingUserResultBean>() {

        @Override
        public void onSuccess(FindingUserResultBean result) {
            showTotalUsers(result.getTotal());
            showUserList(result.getUsers());
            rippleLayout.stop();
            rescanButton.clearAnimation();
            rescanGroup.setEnabled(true);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            rippleLayout.stop();
            rescanButton.clearAnimation();
            rescanGroup.setEnabled(true);
        }
    };

    /**
     * The server value is added to the current time, so it is used as milliseconds remaining; null
     * counts as 0, which shows the publish group. On failure the countdown restarts from whatever
     * lockedTime already holds, which is 0 on first load.
     */
    public SubscriberCallback<Long> countdownCallback = new SubscriberCallback<Long>() {
        @Override
        public void onSuccess(Long result) {
            lockedTime = System.currentTimeMillis() + (result == null ? 0 : result);
            startCountdown();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable t) {
            startCountdown();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because the view code and the callbacks use this context rather than calling
        // getContext each time.
        mContext = context;
        handler = new FindingHandler(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        View result = inflater.inflate(R.layout.finding_status_fragment, null);
        rippleLayout = result.findViewById(R.id.scan_animation_view);
        rescanGroup = result.findViewById(R.id.rescan_group);
        publishGroup = result.findViewById(R.id.publish_group);
        // Starting state: the publish group is visible and the countdown hidden until the first
        // updateCountdownView.
        publishGroup.setVisibility(View.VISIBLE);
        countdownText = result.findViewById(R.id.countdown_text);
        countdownText.setVisibility(View.INVISIBLE);
        userAvatarGroup = result.findViewById(R.id.user_avatar_group);
        totalUserText = result.findViewById(R.id.total_finding_user);
        userAvatarIm = result.findViewById(R.id.user_avatar);
        rescanButton = result.findViewById(R.id.rescan_button);
        // The three lists are index-aligned: entry i of userGroups, moodTextList and userAvatarList
        // is the same on-screen slot, and showUserList relies on that order.
        userGroups = Arrays.asList(
                result.findViewById(R.id.scan_user_group_1),
                result.findViewById(R.id.scan_user_group_2),
                result.findViewById(R.id.scan_user_group_3),
                result.findViewById(R.id.scan_user_group_4),
                result.findViewById(R.id.scan_user_group_5),
                result.findViewById(R.id.scan_user_group_6)
        );
        moodTextList = Arrays.asList(
                result.findViewById(R.id.mood_text_1),
                result.findViewById(R.id.mood_text_2),
                result.findViewById(R.id.mood_text_3),
                result.findViewById(R.id.mood_text_4),
                result.findViewById(R.id.mood_text_5),
                result.findViewById(R.id.mood_text_6)
        );
        userAvatarList = Arrays.asList(
                result.findViewById(R.id.user_avatar_1),
                result.findViewById(R.id.user_avatar_2),
                result.findViewById(R.id.user_avatar_3),
                result.findViewById(R.id.user_avatar_4),
                result.findViewById(R.id.user_avatar_5),
                result.findViewById(R.id.user_avatar_6)
        );
        rescanGroup.setOnClickListener(rescanListener);
        // Clicking publish opens the mood popup; the popup's listener, not this click, sends the
        // request.
        publishGroup.setOnClickListener(this::showMoodPopup);
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers for profile events and shows a count of 0. It then asks for the remaining lock
     * time and hides every slot. It also schedules a first list request 3 s later, without the
     * ripple or spin that a rescan tap would start.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        showTotalUsers(0L);
        //获取剩余时间
        requestRemainingTime();
        hideUserGroups();
        handler.sendEmptyMessageDelayed(FindingHandler.MSG_FINDING_LIST, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so each created view registers exactly once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled only here, not with the view, so a view made again still gets its results.
        publishCallback = null;
        userListCallback = null;
        countdownCallback = null;
    }

    /**
     * Runs on the main thread for every posted UserProfileBean and refreshes only the centre
     * avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdate(UserProfileBean user) {
        showAvatar(user);
    }

    @Override
    public void initImmersionBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppHelper.setNavigationBarStyle(activity, false);
        }
    }

    /**
     * Refreshes the FINDING block status, then builds a fresh popup on each tap. The navigation
     * bar style is switched to true while the popup is open and back to false when it is
     * dismissed.
     */
    private void showMoodPopup(final View v) {
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        AppHelper.loadBlockAction(mContext, UserBlockAction.FINDING);
        moodPopup = new MoodPopup(getContext(), publishListener);
        moodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AppHelper.setNavigationBarStyle(activity, false);
                }
            }
        });
        // getActivity is not null-checked here, unlike in the dismiss listener and
        // initImmersionBar.
        AppHelper.setNavigationBarStyle(getActivity(), true);
        moodPopup.showAtLocation(getView(), Gravity.BOTTOM, -1, -1);
    }

    //获取最新的剩余时间
    public final void requestRemainingTime() {
        // The response goes to countdownCallback, and the subscription is bound to this fragment's
        // lifecycle.
        ProgressSubscriberWrapper subscriber = new ProgressSubscriberWrapper<>(mContext, false, countdownCallback, getLifecycle());
        ApiClient.getInstance().getFindingCountdown().subscribe(subscriber);
    }

    //获取寻找TA的用户列表
    public final void requestUserList() {
        // Called only from FindingHandler's MSG_FINDING_LIST; the response goes to
        // userListCallback.
        ProgressSubscriberWrapper subscriber = new ProgressSubscriberWrapper<>(mContext, false, userListCallback, getLifecycle());
        ApiClient.getInstance().findUser().subscribe(subscriber);
    }

    //开始倒计时
    public final void startCountdown() {
        // Clears any pending tick first. Without this, each call would start another
        // self-reposting chain and the display would update more than once a second.
        handler.removeMessages(FindingHandler.MSG_FINDING_COUNTDOWN);
        // Redraws at once so the view changes without waiting a second, then reposts only while
        // time remains; at zero the publish group is already showing.
        updateCountdownView();
        if (remainingMillis() > 0) {
            handler.sendEmptyMessageDelayed(FindingHandler.MSG_FINDING_COUNTDOWN, 1000);
        }
    }

    //获取剩余时间
    public final long remainingMillis() {
        // Clamped at 0, so both a past end point and the initial lockedTime of 0 read as no lock.
        // Example: an end point 10,000 ms ahead gives 10000, and one 5,000 ms past gives 0.
        long currentTime = System.currentTimeMillis();
        long duration = lockedTime - currentTime;
        return Math.max(duration, 0);
    }

    //更新倒计时视图
    public final void updateCountdownView() {
        // The local countdownText string shadows the field, so the field is reached through this.
        long duration = remainingMillis();
        String countdownText = "";
        //剩余时间大于0时显示倒计时,否则显示发布按钮
        if (duration > 0) {
            countdownText = TimeFormatUtils.formatMillisDuration(duration);
            publishGroup.setVisibility(View.INVISIBLE);
            this.countdownText.setVisibility(View.VISIBLE);
            this.countdownText.setText(countdownText);
        } else {
            this.countdownText.setVisibility(View.INVISIBLE);
            publishGroup.setVisibility(View.VISIBLE);
        }
    }

    //显示当前多少用户寻找中
    public final void showTotalUsers(Long total) {
        // Clears the text and then rebuilds it as tip1 + " N " + tip2, so repeated calls do not
        // pile up. Only the number and its surrounding spaces get the accent colour and the 1.4x
        // size.
        totalUserText.setText("");
        SpannableString prev = new SpannableString(getString(R.string.current_finding_user_count_tip1));
        totalUserText.append(prev);
        SpannableString spanned = new SpannableString(String.format(Locale.getDefault(), " %d ", total));
        int mainColor = Color.parseColor("#20FFB8");
        spanned.setSpan(new ForegroundColorSpan(mainColor), 0, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanned.setSpan(new RelativeSizeSpan(1.4f), 0, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalUserText.append(spanned);
        SpannableString post = new SpannableString(getString(R.string.current_finding_user_count_tip2));
        totalUserText.append(post);
    }

    //显示头像
    public final void showAvatar(UserProfileBean user) {
        // A null profile is ignored and leaves the current avatar in place.
        if (user != null) {
            ImageLoader.loadImage(user.getAvatar(), userAvatarIm);
        }
    }

    //显示寻找TA的用户列表
    public final void showUserList(List<FindingUserResultBean.UserBean> users) {
        // Fills the slots in list order, up to six. Slots past the list's end are hidden, and
        // users past the sixth are not shown. Example: four users fill slots 1 to 4 and hide slots
        // 5 and 6.
        int groupCount = userGroups.size();
        int remoteCount = users.size();
        for (int i = 0; i < groupCount; i++) {
            if (i >= remoteCount) {
                userGroups.get(i).setVisibility(View.INVISIBLE);
                continue;
            }
            FindingUserResultBean.UserBean user = users.get(i);
            View group = userGroups.get(i);
            TextView moodText = moodTextList.get(i);
            ImageView avatar = userAvatarList.get(i);
            String[] moodList = getResources().getStringArray(R.array.mood_array);
            // getMood() is used directly as an index into mood_array, so it must be between 0 and
            // the array length minus one, or this throws.
            moodText.setText(moodList[user.getMood()]);
            ImageLoader.loadImage(user.getAvatar(), avatar);
            int bgResId;
            int groupResId = group.getId();
            // Slots 1, 5 and 6 use the big-avatar backgrounds and the rest use the small ones;
            // within each size, hasToy picks the variant.
            boolean isBigAvatar = (groupResId == R.id.scan_user_group_1) || (groupResId == R.id.scan_user_group_5)
                    || (groupResId == R.id.scan_user_group_6);
            if (isBigAvatar) {
                bgResId = user.getHasToy() ? R.drawable.finding_big_avatar_user_has_toy_bg : R.drawable.finding_big_avatar_user_no_toy_bg;
            } else {
                bgResId = user.getHasToy() ? R.drawable.finding_small_avatar_user_has_toy_bg : R.drawable.finding_small_avatar_user_no_toy_bg;
            }
            // The background goes on the avatar's parent view, so every avatar in the layout must
            // sit inside a container.
            View parent = (View) avatar.getParent();
            parent.setBackgroundResource(bgResId);
            group.setVisibility(View.VISIBLE);
            final String userId = user.getUserId();
            // The listener is replaced each time the slot is filled and captures this user's id,
            // so a tap opens the profile of whoever is in the slot now.
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick(v.getId())) {
                        return;
                    }
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("extra.user_id", userId);
                    startActivity(intent);
                }
            });
        }
    }

    //隐藏所有用户信息
    public final void hideUserGroups() {
        for (View userGroup : userGroups) {
            userGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * WeakHandler hands the fragment to handleWeakMessage. MSG_FINDING_LIST only sends the list
     * request, while MSG_SIMULATION_FINDING_LIST runs a full scan with both animations.
     */
    public static class FindingHandler extends WeakHandler<FindingStatusFragment> {

        public static final int MSG_FINDING_COUNTDOWN = 0;
        public static final int MSG_FINDING_LIST = 1;
        public static final int MSG_SIMULATION_FINDING_LIST = 2;

        public FindingHandler(FindingStatusFragment ref) {
            super(ref);
        }

        @Override
        public void handleWeakMessage(FindingStatusFragment fragment, Message msg) {
            int what = msg.what;
            if (what == MSG_FINDING_COUNTDOWN) {
                // Reposts before redrawing and only while time remains, so the chain ends by
                // itself at zero; startCountdown removes pending ticks, so only one chain runs.
                if (fragment.remainingMillis() > 0){
                    sendEmptyMessageDelayed(MSG_FINDING_COUNTDOWN, 1000);
                }
                fragment.updateCountdownView();
            } else if (what == MSG_FINDING_LIST) {
                fragment.requestUserList();
            } else if (what == MSG_SIMULATION_FINDING_LIST) {
                fragment.rescanGroup.callOnClick();
            }
        }
    }
}

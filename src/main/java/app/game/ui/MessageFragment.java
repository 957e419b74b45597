/*
 * Builds the message tab: a conversation list in a non-swipeable pager, plus notice and visitor
 * buttons with count badges. Three counts (IM unread, notices, visitors) are kept in fields, and
 * updateMainBadge pushes their sum to MainActivity's message badge. onViewCreated registers on the
 * default EventBus and calls initView. initView sets up the pager, adds a TUIChatService
 * unread-count listener, and requests the visitor and notice counts from ApiService. Each reply
 * updates its title badge and count. Tapping a badge clears that badge and opens its activity.
 */
package app.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.callback.SubscriberCallback;
import app.net.api.ApiService;
import app.util2.ClickUtils;
import app.invite.event.IMUserSigReadyEvent;

import base.ui.BaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.interfaces.TotalUnreadCountListener;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;
import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.activity.MyVisitorActivity;
import com.britenix.ekou.activity.UserNoticeActivity;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.tencent.qcloud.tim.uikit.CornerImageView;
import com.britenix.ekou.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements View.OnClickListener
{
    public View rootView;
    public CornerImageView noticeBadge;
    public CornerImageView visitorBadge;
    /**
     * visitorCount, noticeCount and imUnreadCount are summed by updateMainBadge; each is written
     * by a single source (its listener), and resetCounts clears all three.
     */
    public int visitorCount;
    public int noticeCount;
    public int imUnreadCount;

    @Override
    public void initImmersionBar()
    {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0)
                .navigationBarColor(R.color.white)
                .autoNavigationBarDarkModeEnable(true, 0f)
                .init();
    }

    public final void initView()
    {
        NoScrollViewPager viewPager = rootView.findViewById(R.id.view_pager);
        FragmentManager fm = getChildFragmentManager();
        List<Object> fragments = new ArrayList<>();
        TUIConversationFragment tuiConversationFragment = new TUIConversationFragment();
        fragments.add(tuiConversationFragment);
        // The pager adapter class comes from RankTabFragment and receives this one-page list.
        RankTabFragment.RankPagerAdapter pagerAdapter = new RankTabFragment.RankPagerAdapter(fm, fragments);
        viewPager.setAdapter(pagerAdapter);
        // With one page the limit is 1, so neighbouring pages are kept alive rather than rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());
        TUIChatService chatManagerKit = TUIChatService.getInstance();
        // Passes the field object, so each initView call registers the same listener instance.
        chatManagerKit.addUnreadCountListener(unreadCountListener);
        ProgressSubscriberWrapper<Long> visitorSubscriber = new ProgressSubscriberWrapper<>(getActivity(), false, visitorListener, getLifecycle());
        // Both count requests go through ProgressSubscriberWrapper with the fragment's lifecycle;
        // their results land in visitorListener and noticeListener below.
        ApiService.getInstance().getVisitorCount().subscribe(visitorSubscriber);
        ProgressSubscriberWrapper<Long> noticeSubscriber = new ProgressSubscriberWrapper<>(getActivity(), false, noticeListener, getLifecycle());
        ApiService.getInstance().getNoticeCount().subscribe(noticeSubscriber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = View.inflate(getContext(), R.layout.main_message_fragment, null);
        ViewGroup titleBar = rootView.findViewById(R.id.title_bar);
        noticeBadge = titleBar.findViewById(R.id.btn_notice);
        noticeBadge.setOnClickListener(this);
        visitorBadge = titleBar.findViewById(R.id.btn_visitor);
        visitorBadge.setOnClickListener(this);
        return rootView;
    }

    /**
     * Zeroes all three counts and pushes 0 to the main badge; the title badges keep whatever
     * numbers they show.
     */
    public void resetCounts()
    {
        visitorCount = 0;
        noticeCount = 0;
        imUnreadCount = 0;
        updateMainBadge();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registers before initView so the fragment is subscribed before the count requests go
        // out.
        EventBus.getDefault().register(this);
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMUserSigReadyEvent(IMUserSigReadyEvent event)
    {

    }

    public final TotalUnreadCountListener unreadCountListener = new TotalUnreadCountListener() {
        @Override
        public void onTotalUnreadCountChanged(long total) {
            // The long total is cast to int, so values above Integer.MAX_VALUE wrap.
            imUnreadCount = (int)total;
            updateMainBadge();
        }
    };

    public final SubscriberCallback<Long> noticeListener = new SubscriberCallback<Long>() {
        @Override
        public void onSuccess(Long count) {
            // A reply that arrives after the fragment is detached is dropped.
            if (!isAdded()) {
                return;
            }
            noticeBadge.setCornerStyle(0);
            int nc = count.intValue();
            noticeBadge.setNumber(nc);
            noticeBadge.setCornerVisible(nc > 0);
            noticeCount = nc;
            // A zero count is stored but does not trigger a push. For example, if notices go from
            // 3 to 0, the main badge keeps counting 3 until another update recomputes the sum from
            // the fields.
            if (nc > 0) {
                updateMainBadge();
            }
        }

        // On failure the badge and noticeCount keep their earlier values.
        @Override
        public void onFailure(HttpFailedReason reason, Throwable throwable) {
        }
    };

    public final SubscriberCallback<Long> visitorListener = new SubscriberCallback<Long>() {
        @Override
        public void onSuccess(Long count) {
            if (!isAdded()) {
                return;
            }
            visitorBadge.setCornerStyle(0);
            int vc = count.intValue();
            visitorBadge.setNumber(vc);
            visitorBadge.setCornerVisible(vc > 0);
            visitorCount = vc;
            // Same rule as for notices: only a non-zero visitor count pushes a new sum at once.
            if (vc > 0) {
                updateMainBadge();
            }
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable throwable) {
        }
    };

    // Shows the sum of IM unread, notice and visitor counts on the main tab
    public final void updateMainBadge()
    {
        // getActivity is null once detached, so the push is skipped then. Otherwise the host must
        // be a MainActivity for the cast to hold. Example: 2 unread, 1 notice and 4 visitors show
        // as 7.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).setMessageCorner(imUnreadCount + noticeCount + visitorCount);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        // Taps that ClickUtils.isFastClick flags for this id are dropped before any badge change
        // or navigation.
        if (ClickUtils.isFastClick(vid)) {
            return;
        }
        if (vid == R.id.btn_visitor) {
            // Only the title badge is cleared here; visitorCount and the main badge's sum stay as
            // they were.
            visitorBadge.setNumber(0);
            visitorBadge.setCornerVisible(false);
            startActivity(new Intent(getContext(), MyVisitorActivity.class));
        } else if (vid == R.id.btn_notice) {
            noticeBadge.setNumber(0);
            noticeBadge.setCornerVisible(false);
            startActivity(new Intent(getContext(), UserNoticeActivity.class));
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the register in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}

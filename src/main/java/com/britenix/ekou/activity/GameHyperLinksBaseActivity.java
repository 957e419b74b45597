/*
 * Runs a remote-play session between two users, driven by a small state machine. A subclass adds
 * its fragments and calls switchState; each HyperLinkState shows one fragment on entry and starts
 * any requests it needs. Async results such as the play URL, IM profile lookups and the signaling
 * invite id and result are handed to currentState's hook methods, so only the active state reacts
 * to them. The states share the activity's profile fields, channelId and inviteBean. The back
 * button is ignored.
 */
package com.britenix.ekou.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.finding.CallInviteFragment;
import app.finding.ControllerFragment;
import app.finding.FriendSelectFragment;
import app.finding.GameInviteFragment;
import app.finding.PlayerFragment;
import app.action.AppHelper;
import app.core.UserSession;
import app.util2.AppUtils;
import app.util2.ToastUtils;
import app.api.ApiClient;
import app.callback.SubscriberCallback;

import com.google.gson.Gson;
import com.sevenblock.hardware_lib.result.DeviceInfoResult;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.GameInviteBean;
import com.britenix.ekou.common.response.PlayUrlBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import app.ble2.GameSession;

import java.util.Arrays;
import java.util.List;

public class GameHyperLinksBaseActivity extends BaseActivity {

    /**
     * Each hook does nothing by default, so a state overrides only the events it shows; enter is
     * the one method every state must provide.
     */
    public abstract static class HyperLinkState {
        public void exit() {

        }

        /**
         * prevState is the state being left, or null on the first switch.
         */
        public abstract void enter(HyperLinkState prevState);

        public void onPeerProfile(String avatar, String nick) {

        }

        public void onInviteId(String inviteId) {

        }

        public void onInviteBean(GameInviteBean bean) {

        }

        public void onOwnerProfile(String avatar, String nick) {

        }

        public void onPlayUrl(String playUrl) {

        }
    }

    /**
     * Player-side state used when a controller id is known: shows the invite page, loads the
     * controller's IM profile and requests a play URL. playUrlCallback then sends the invite,
     * because controllerId is non-empty.
     */
    public class InviteState extends HyperLinkState {
        @Override
        public void enter(HyperLinkState prevState) {
            showFragment(inviteFragment);

            // With an empty controllerId the invite page is shown but no profile or play URL is
            // requested.
            if (!AppUtils.isEmpty(controllerId)) {
                fetchPeerInfo(controllerId);

                ProgressSubscriberWrapper<PlayUrlBean> wrapper =
                        new ProgressSubscriberWrapper<>(
                                GameHyperLinksBaseActivity.this, false, playUrlCallback, getLifecycle());

                ApiClient.getInstance().getPlayUrl(AppHelper.getDeviceSn()).subscribe(wrapper);
            }
        }

        @Override
        public void onPeerProfile(String avatar, String nick) {
            inviteFragment.loadAvatar(avatar, nick);
        }

        @Override
        public void onInviteId(String inviteId) {
            inviteFragment.setInviteId(inviteId);
        }

        @Override
        public void onInviteBean(GameInviteBean bean) {
            inviteFragment.setInvitation(bean);
        }
    }

    /**
     * Controller-side state: shows the incoming call with the inviter's profile and the invite
     * already taken from the intent.
     */
    public class WaitingState extends HyperLinkState {

        @Override
        public void enter(HyperLinkState prevState) {
            showFragment(waitingFragment);
            // The lookup writes the inviter's profile into avatarUrl and nickName, then calls
            // onOwnerProfile to show it.
            fetchOwnerInfo(inviterLoveId);
            waitingFragment.setInviteId(signalingInviteId);
            waitingFragment.setInvite(inviteBean);
        }

        @Override
        public void onInviteId(String inviteId) {
            waitingFragment.setInviteId(inviteId);
        }

        @Override
        public void onOwnerProfile(String avatar, String nick) {
            waitingFragment.showCaller(avatar, nick);
        }
    }

    /**
     * Player-side state used when no controller id is given: shows friend selection and requests a
     * play URL for the local device.
     */
    public class ShareState extends HyperLinkState {
        @Override
        public void enter(HyperLinkState prevState) {
            showFragment(friendSelectFragment);

            ProgressSubscriberWrapper<PlayUrlBean> wrapper =
                    new ProgressSubscriberWrapper<>(
                            GameHyperLinksBaseActivity.this, false, playUrlCallback, getLifecycle());

            ApiClient.getInstance().getPlayUrl(AppHelper.getDeviceSn()).subscribe(wrapper);
        }

        @Override
        public void onPlayUrl(String playUrl) {
            // The friend picker receives the full play URL, not just the channel id.
            friendSelectFragment.setTargetId(playUrl);

            // With no controllerId, playback starts straight from the share state. The device
            // serial is set only when device info exists.
            if (controllerId == null) {
                playingFragment.setUserInfo(avatarUrl, nickName);
                playingFragment.setChannelId(channelId);
                DeviceInfoResult info = UserSession.getDeviceInfo();
                if (info != null) {
                    playingFragment.setModelId(info.getSn());
                }
                playingFragment.loadGamePage();
            }
        }
    }

    /**
     * Controller-side view of the game. inviteBean must already be set, because its device serial
     * is read without a null check.
     */
    public class InfoState extends HyperLinkState {
        @Override
        public void enter(HyperLinkState prevState) {
            infoFragment.setPartnerInfo(peerAvatarUrl, peerNickName);
            infoFragment.setUserInfo(avatarUrl, nickName);
            infoFragment.setChannelId(channelId);
            // Uses the device serial carried in the invite, which is the player's device, not the
            // local one.
            infoFragment.setModelId(inviteBean.getDeviceSn());
            infoFragment.loadGamePage();
            showFragment(infoFragment);
        }
    }

    /**
     * Player-side game view, built from the local device serial and both users' profiles.
     */
    public class PlayingState extends HyperLinkState {
        @Override
        public void enter(HyperLinkState prevState) {
            playingFragment.setUserInfo(avatarUrl, nickName);
            playingFragment.setPartnerInfo(peerAvatarUrl, peerNickName);
            playingFragment.setChannelId(channelId);
            playingFragment.setModelId(AppHelper.getDeviceSn());
            playingFragment.loadGamePage();
            showFragment(playingFragment);
        }
    }

    /**
     * The profile shown as the local user in the game pages; the player activity fills it from its
     * own profile, and fetchOwnerInfo overwrites it with the inviter's.
     */
    public String avatarUrl;
    public String nickName;

    /**
     * Set from the IM lookup in fetchPeerInfo, or directly from UserInfo in the controller
     * activity.
     */
    public String peerAvatarUrl;
    public String peerNickName;

    /**
     * Invite id returned by the signaling invite call, or taken from the intent on the controller
     * side.
     */
    public String signalingInviteId;
    public String inviterLoveId;

    /**
     * Taken from the play URL's query string, or from the parsed invite on the controller side;
     * sendInvite copies it into the invite.
     */
    public String channelId;

    public GameInviteBean inviteBean;

    public FragmentManager fragmentManager;

    public HyperLinkState inviteState;
    public HyperLinkState waitingState;
    public HyperLinkState shareState;
    public HyperLinkState infoState;
    public HyperLinkState playingState;

    /**
     * Receives every async result through its hooks; it is null until the first switchState.
     */
    public HyperLinkState currentState;
    /**
     * The fragment currently shown; showFragment hides it before showing the next one.
     */
    public Fragment currentFragment;

    public PlayerFragment playingFragment;
    public CallInviteFragment waitingFragment;
    public ControllerFragment infoFragment;
    public GameInviteFragment inviteFragment;
    public FriendSelectFragment friendSelectFragment;

    /**
     * Shared by InviteState and ShareState, so whichever state is current when the response
     * arrives handles onPlayUrl.
     */
    public final SubscriberCallback<PlayUrlBean> playUrlCallback =
            new SubscriberCallback<PlayUrlBean>() {
                @Override
                public void onSuccess(PlayUrlBean playUrlBean) {
                    String playUrl = playUrlBean.getPlayRemoteUrl();
                    Uri uri = Uri.parse(playUrl);
                    // Parses the channel from the URL's query: for example "...?channelId=abc"
                    // gives "abc", and a missing parameter gives null.
                    channelId = uri.getQueryParameter("channelId");
                    // channelId is set before sendInvite runs, because the invite bean copies it.
                    currentState.onPlayUrl(playUrl);

                    if (!AppUtils.isEmpty(controllerId)) {
                        sendInvite();
                    }
                }

                @Override
                public void onFailure(HttpFailedReason failedReason, Throwable throwable) {
                    if (throwable instanceof ApiException) {
                        ((ApiException) throwable).showError();
                    }

                    // Any failure closes the screen, after an ApiException has shown its message.
                    finish();
                }
            };

    public String controllerId;

    /**
     * Asks IM for one user's profile. An empty result shows a toast and closes the screen, while
     * an IM error is ignored and leaves the peer fields unchanged.
     */
    public void fetchPeerInfo(String controllerId) {
        V2TIMManager.getInstance()
                .getUsersInfo(
                        Arrays.asList(controllerId),
                        new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                            @Override
                            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                                if (v2TIMUserFullInfos.size() == 0) {
                                    ToastUtils.showShortToastById(R.string.operation_failed);
                                    finish();
                                    return;
                                }

                                // Only the first entry is used, since exactly one id was
                                // requested.
                                V2TIMUserInfo info = v2TIMUserFullInfos.get(0);
                                peerAvatarUrl = info.getFaceUrl();
                                peerNickName = info.getNickName();
                                currentState.onPeerProfile(peerAvatarUrl, peerNickName);
                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        });
    }

    /**
     * Looks up the inviter's IM profile and routes it to onOwnerProfile; both an empty result and
     * an error are ignored.
     */
    public void fetchOwnerInfo(String inviterLoveId) {
        V2TIMManager.getInstance()
                .getUsersInfo(
                        Arrays.asList(inviterLoveId),
                        new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                            @Override
                            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                                // An unknown inviter leaves the owner profile unset, as onError does.
                                if (v2TIMUserFullInfos.size() == 0) {
                                    return;
                                }
                                V2TIMUserInfo info = v2TIMUserFullInfos.get(0);
                                avatarUrl = info.getFaceUrl();
                                nickName = info.getNickName();
                                currentState.onOwnerProfile(avatarUrl, nickName);
                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        });
    }

    /**
     * Sends the invite payload as JSON to controllerId with a 30-second timeout (the API counts
     * seconds). If the invite fails, the message is shown and the screen closes.
     */
    public final void sendInvite() {
        // Push title and description for delivery while the receiver is offline; the description
        // begins with the local user's nickname.
        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        info.setTitle("控制邀请");
        info.setDesc(UserSession.getProfile().getNickname() + "请求你控制");

        // A fresh invite is built on every call; the game type and version strings are fixed
        // values.
        inviteBean = new GameInviteBean();
        inviteBean.setGameType("1001");
        inviteBean.setVersion("1");
        inviteBean.setChannelId(channelId);

        DeviceInfoResult deviceInfoResult = UserSession.getDeviceInfo();

        // Without device info the invite carries no device serial.
        if (deviceInfoResult != null) {
            inviteBean.setDeviceSn(deviceInfoResult.getSn());
        }

        Gson gson = new Gson();
        String inviteJson = gson.toJson(inviteBean);

        // The invite id is returned synchronously, while the callback reports the result later.
        signalingInviteId =
                V2TIMManager.getSignalingManager()
                        .invite(
                                controllerId,
                                inviteJson,
                                true,
                                info,
                                30,
                                new V2TIMCallback() {
                                    @Override
                                    public void onError(int i, String s) {
                                        ToastUtils.showLongToast(s);
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        currentState.onInviteBean(inviteBean);
                                    }
                                });

        // The state gets the invite id right away, before the invite succeeds; onInviteBean is
        // sent only after the success callback.
        currentState.onInviteId(signalingInviteId);
    }

    /**
     * Switching to the current state does nothing. Otherwise the old state's exit runs before the
     * new state's enter, which receives the old state; for example, the first call, with
     * currentState null, skips exit and calls enter(null).
     */
    public void switchState(HyperLinkState newState) {
        if (currentState != null && currentState == newState) {
            return;
        }

        HyperLinkState oldState = currentState;

        if (currentState != null) {
            currentState.exit();
        }

        currentState = newState;
        currentState.enter(oldState);
    }

    /**
     * Fragments must already be added, usually hidden, by the subclass, because this method only
     * hides and shows them. Passing the fragment already shown does nothing.
     */
    public final void showFragment(Fragment fragment) {
        if (currentFragment == fragment) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 淡入淡出切换动画
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = fragment;
        transaction.show(currentFragment);
        // commitAllowingStateLoss lets a switch triggered by an async callback commit even after
        // the activity state has been saved, instead of throwing IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameSession.getInstance();

        fragmentManager = getSupportFragmentManager();

        // The states are inner-class instances bound to this activity, so they read and write its
        // fields directly.
        inviteState = new InviteState();
        waitingState = new WaitingState();
        shareState = new ShareState();
        infoState = new InfoState();
        playingState = new PlayingState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Overridden without calling super, so the back button does not close the session.
     */
    @Override
    public void onBackPressed() {
    }
}

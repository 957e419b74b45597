/*
 * Shows one user's profile, found from an id passed in the intent, and lets the viewer follow,
 * unfollow, chat, report, block or unblock that user. A cached profile is shown at once if one
 * exists, and the server result replaces it later through applyProfile. The profile field stays
 * null until that first apply, and every action reads it. Follow and unfollow first change the
 * friend list in the instant-messaging SDK and send the server request only if that step succeeds.
 * Block and unblock send the SDK blacklist change and the server request side by side. A
 * successful server change posts RelationChangedEvent.
 */
package com.britenix.ekou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.core.UserSession;
import app.callback.SubscriberCallback;
import app.core.cache.ProfileCache;
import app.state.RelationChangedEvent;
import app.action.AppHelper;
import app.util.AppUtils;
import app.listener.BlockActionListener;
import app.net.api.ApiService;
import app.popup.SimpleConfirmPopup;
import app.popup.ChatMoreActionPopup;
import app.core.base.support.task.GalleryDownloadTask;
import app.util2.ClickUtils;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.UserBlockActionResult;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.constants.UserBlockAction;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.CustomHintOKDialog;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.UserProfileCardView;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

public class UserProfileActivity extends BaseActivity {
    public Context context;
    /**
     * Set only by applyProfile; null until the cached or fetched profile arrives.
     */
    public UserProfileBean profile;
    public UserProfileCardView profileCard;
    /**
     * Replaced each time showMorePopup runs; the blacklist callbacks dismiss it.
     */
    public ChatMoreActionPopup popup;
    public View buttonGroup;
    public TextView followText;
    public View plusIcon;

    /**
     * The loveId each handler gets is the one showMorePopup passed when it built the popup.
     */
    public final ChatMoreActionPopup.ChatMoreActionListener popupListener = new ChatMoreActionPopup.ChatMoreActionListener() {
        @Override
        public void onReport(String loveId) {
            Intent intent = new Intent(context, UserAccusationActivity.class);
            intent.putExtra("extra.accusation_user_id", loveId);
            UserProfileActivity.this.startActivity(intent);
        }

        @Override
        public void onAddToBlacklist(String loveId) {
            // The actions popup closes before the confirm popup opens, so only one is visible at a
            // time.
            popup.dismiss();
            new SimpleConfirmPopup(context, new BlockActionListener() {
                @Override
                public void onConfirm() {
                    // The SDK blacklist call and the server block run at the same time and neither
                    // waits for the other, so one can succeed while the other fails; each reports
                    // through its own callback.
                    V2TIMManager.getFriendshipManager().addToBlackList(Collections.singletonList(loveId), friendOperationCallback);
                    ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(context, true, blockCallback, getLifecycle());
                    ApiService.getInstance().blockUser(loveId).subscribe(wrapper);
                }

                @Override
                public void onCancel() {

                }
            }).showAtLocation(UserProfileActivity.this.getWindow().getDecorView(), Gravity.CENTER, -1, -1);
        }

        @Override
        public void onRemoveFromBlacklist(String loveId) {
            // Unlike adding, removing from the blacklist needs no confirmation.
            V2TIMManager.getFriendshipManager().deleteFromBlackList(Collections.singletonList(loveId), friendOperationCallback);
            ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(context, true, blockCallback, getLifecycle());
            ApiService.getInstance().unblockUser(loveId).subscribe(wrapper);
        }
    };

    /**
     * Shared by the add and remove blacklist paths; the toast reports only the SDK step, not the
     * server request.
     */
    public final V2TIMValueCallback<List<V2TIMFriendOperationResult>> friendOperationCallback = new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
        @Override
        public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
            ToastUtils.showShortToastById(R.string.operation_success);
            popup.dismiss();
        }

        @Override
        public void onError(int i, String s) {
            ToastUtils.showShortToastById(R.string.operation_failed);
        }
    };

    public final SubscriberCallback<Object> blockCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            // A successful block or unblock posts a fresh RelationChangedEvent. Failures are
            // ignored here.
            EventBus.getDefault().post(new RelationChangedEvent());
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {

        }
    };

    public SubscriberCallback<UserProfileBean> profileCallback = new SubscriberCallback<UserProfileBean>() {
        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            if (e instanceof ApiException) {
                ((ApiException) e).handle();
            }
        }

        @Override
        public void onSuccess(UserProfileBean userProfileBean) {
            applyProfile(userProfileBean);
        }
    };

    /**
     * Shared by requestFollow and requestUnfollow, so success flips the flag instead of setting
     * it: after an unfollow isFollowing goes from true to false, the button reads R.string.follow
     * and the plus icon shows again.
     */
    public SubscriberCallback<Object> followCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            boolean following = profile.isFollowing();
            profile.setFollowing(!following);
            EventBus.getDefault().post(new RelationChangedEvent());
            updateFollowViews();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                // Code 4004 shows a dialog whose confirm closes this screen; other API errors go
                // to handle, and non-API errors are ignored.
                if (apiException.code == 4004) {
                    showDialog(new CustomHintOKDialog(UserProfileActivity.this, getString(R.string.user_not_found), new CustomHintOKDialog.CustomHintOKListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    }));
                } else {
                    apiException.handle();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        TitleBar titleBar = findViewById(R.id.title_bar);
        profileCard = findViewById(R.id.user_profile_card);
        followText = findViewById(R.id.follow);
        buttonGroup = findViewById(R.id.button_group);
        plusIcon = findViewById(R.id.icon_plus);

        // Both button groups share one listener, which branches on the view id.
        findViewById(R.id.add_button_group).setOnClickListener(clickListener);
        findViewById(R.id.chat_button_group).setOnClickListener(clickListener);

        context = this;
        ImmersionBar.with(this)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();

        // When both extras are present, the user id is used and the love id is ignored; with
        // neither, the screen closes before any request is sent.
        String userId = getIntent().getStringExtra("extra.user_id");
        String loveId = getIntent().getStringExtra("extra.user_love_id");
        UserProfileBean cachedProfile;
        // One wrapper serves whichever of the two lookups runs.
        ProgressSubscriberWrapper<UserProfileBean> wrapper = new ProgressSubscriberWrapper<>(context, false, profileCallback, getLifecycle());
        if (!TextUtils.isEmpty(userId)) {
            cachedProfile = ProfileCache.getUserById(userId);
            ApiService.getInstance().getUserProfile(userId).subscribe(wrapper);
        } else if (!TextUtils.isEmpty(loveId)) {
            cachedProfile = ProfileCache.getUserByLoveId(loveId);
            ApiService.getInstance().getUserProfileByLoveId(loveId).subscribe(wrapper);
        } else {
            finish();
            return;
        }
        // The cached copy fills the screen without waiting for the network; profileCallback later
        // replaces it with the server result.
        if (cachedProfile != null) {
            applyProfile(cachedProfile);
        }

        AppHelper.loadBlockAction(this, UserBlockAction.CHAT);

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps on the title bar's right side are dropped by the fast-click check
                // for that view id.
                if (ClickUtils.isFastClick(view.getId())) {
                    return;
                }
                showMorePopup();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        followCallback = null;
        profileCallback = null;
        // No task is returned if no gallery download was started, hence the null check.
        GalleryDownloadTask<UserProfileCardView> task = profileCard.getGalleryDownloadAsyncTask();
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback stops whenever the screen leaves the foreground.
        profileCard.stopVoiceIntro();
    }

    public final View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps that land before any profile is applied do nothing.
            if (null == profile) {
                return;
            }
            int id = view.getId();
            if (id == R.id.chat_button_group) {
                startChat();
            } else if (id == R.id.add_button_group) {
                // Unfollow removes the SDK friend first; the server unfollow is sent only from the
                // success branch below.
                if (profile.isFollowing()) {
                    AppUtils.deleteFriend(profile.getLoveId(), new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                        @Override
                        public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                            // An empty result list counts as a failure; otherwise only the first
                            // entry's code is checked.
                            if (v2TIMFriendOperationResults.size() == 0) {
                                ToastUtils.showShortToastById(R.string.operation_failed);
                                return;
                            }
                            int resultCode = v2TIMFriendOperationResults.get(0).getResultCode();
                            // Codes that still let the unfollow request go ahead
                            switch (resultCode) {
                                case 0:
                                case 31704:
                                    requestUnfollow();
                                    break;
                                default:
                                    ToastUtils.showShortToastById(R.string.operation_failed);
                                    break;
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            ToastUtils.showShortToastById(R.string.operation_failed);
                        }
                    });
                } else {
                    // When a FOLLOW block action is present, its popup is shown instead of sending
                    // any friend or follow request.
                    UserBlockActionResult blockActionResult = UserSession.getBlockAction(UserBlockAction.FOLLOW);
                    if (blockActionResult != null) {
                        AppHelper.showBlockActionPopup(((BaseActivity) context), blockActionResult, null);
                    } else {
                        AppUtils.addFriend(profile.getLoveId(), new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                            @Override
                            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                                // Codes 0 and 30515 go on to the server follow, and 30001 does so
                                // only when the result info matches the shown string. 30525 ends
                                // here with no toast, and any other code shows the failure toast.
                                switch (v2TIMFriendOperationResult.getResultCode()) {
                                    case 0:
                                    case 30515:
                                        requestFollow();
                                        break;
                                    case 30001:
                                        if (TextUtils.equals("Err_SNS_FriendAdd_Friend_Exist", v2TIMFriendOperationResult.getResultInfo())) {
                                            requestFollow();
                                        } else {
                                            ToastUtils.showShortToastById(R.string.operation_failed);
                                        }
                                        break;
                                    case 30525:
                                        break;
                                    default:
                                        ToastUtils.showShortToastById(R.string.operation_failed);
                                        break;
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                ToastUtils.showShortToastById(R.string.operation_failed);
                            }
                        });
                    }
                }
            }
        }
    };

    public final void startChat() {
        // Chat opens only when no CHAT block action is present; otherwise the block popup is
        // shown.
        UserBlockActionResult blockActionResult = UserSession.getBlockAction(UserBlockAction.CHAT);
        if (blockActionResult != null) {
            AppHelper.showBlockActionPopup(this, blockActionResult, null);
        } else {
            AppHelper.openChatWith(this, profile.getLoveId(), profile.getNickname());
        }
    }

    /**
     * Server follow and unfollow use the user id, while every SDK friend and blacklist call uses
     * the love id.
     */
    public final void requestFollow() {
        ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(context, true, followCallback, getLifecycle());
        ApiService.getInstance().follow(profile.getUserId()).subscribe(wrapper);
    }

    /**
     * Runs for both the cached and the fetched profile, so the friend remark is written up to
     * twice; openChat is false here, so no chat opens.
     */
    public final void applyProfile(UserProfileBean profile) {
        this.profile = profile;
        profileCard.bindProfile(profile, getLifecycle());
        updateFollowViews();
        syncFriendInfo(this.profile, false);
    }

    /**
     * The profile parameter is captured, not the field, so a later applyProfile does not change
     * which user the callback opens.
     */
    public final void syncFriendInfo(UserProfileBean profile, final boolean openChat) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(profile.getLoveId());
        info.setFriendRemark(profile.getNickname());
        V2TIMManager.getFriendshipManager().setFriendInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // With openChat set, the chat opens whether or not the remark update succeeds, so
                // a failed update does not block it.
                if (!openChat) {
                    return;
                }
                AppHelper.openChatWith(UserProfileActivity.this, profile.getLoveId(), profile.getNickname());
            }

            @Override
            public void onError(int code, String desc) {
                if (!openChat) {
                    return;
                }
                AppHelper.openChatWith(UserProfileActivity.this, profile.getLoveId(), profile.getNickname());
            }
        });
    }

    public final void showMorePopup() {
        // The old popup is dismissed even when profile is null and no new popup follows.
        if (null != popup) {
            popup.dismiss();
        }
        if (null == profile) {
            return;
        }
        popup = new ChatMoreActionPopup(context, popupListener, profile.getLoveId());
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, -1, -1);
        // The popup queries the blacklist state itself; showing this profile again is not offered.
        popup.hideShowProfile();
    }

    public final void updateFollowViews() {
        if (null != profile) {
            boolean isFollowing = profile.isFollowing();
            boolean self = profile.isSelf();
            // The button group is hidden on the viewer's own profile, but the follow text and plus
            // icon are still updated.
            buttonGroup.setVisibility(self ? View.GONE : View.VISIBLE);
            followText.setText(isFollowing ? R.string.unfollow : R.string.follow);
            plusIcon.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
        }
    }

    public final void requestUnfollow() {
        ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(context, true, followCallback, getLifecycle());
        ApiService.getInstance().unfollow(profile.getUserId()).subscribe(wrapper);
    }
}

/*
 * Hosts a single or group chat screen built on the IM UI kit's ChatLayout, set up from the
 * "chatInfo" argument. onCreateView wires and styles the layout, shows a cached profile subtitle,
 * then requests a fresh profile from the server. Forwarding and group-member selection start other
 * activities whose results come back through onActivityResult; forwardMessages and forwardType
 * hold a pending forward between the two steps. For single chats a more-actions popup offers
 * reporting and blacklist add or removal, each blacklist change going both to the IM friendship
 * manager and to the server API.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.ApiClient;
import app.core.cache.ProfileCache;
import app.core.AppContext;
import app.game.message.ChatLayoutStyler;
import app.game.message.GameIntents;
import app.listener.BlockActionListener;
import app.popup.ChatMoreActionPopup;
import app.popup.SimpleConfirmPopup;
import app.state.BlacklistChangedEvent;
import app.callback.SubscriberCallback;
import app.util2.AgeCalculator;
import app.util2.AppUtils;
import app.util2.ClickUtils;
import app.util2.Logger;
import app.util2.ToastUtils;

import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import com.google.gson.Gson;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.forward.ForwardSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.forward.base.ConversationBean;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.britenix.ekou.activity.UserAccusationActivity;
import com.britenix.ekou.activity.UserProfileActivity;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.im.forward.ForwardChatActivity;
import com.britenix.ekou.im.helper.UekouGameMessage;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Chat screen fragment.
 */
public class ChatFragment extends BaseFragment {

    /**
     * Log tag used by the forward result callbacks.
     */
    private static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Host context stored in onAttach; used for popups and progress wrappers, and cast to Activity
     * to finish the screen.
     */
    private Context context;

    private View rootView;
    private ChatLayout chatLayout;
    private TitleBarLayout titleBar;

    /**
     * Messages captured when forward selection starts, read back when ForwardSelectActivity
     * returns with request code 101; null until the first forward.
     */
    private List<MessageInfo> forwardMessages = null;
    private int forwardType;
    /**
     * The most recently opened more-actions popup; replaced on each openMoreActions call and
     * dismissed by the blacklist flows.
     */
    private ChatMoreActionPopup actionPopup;
    /**
     * Conversation read from the arguments in onCreateView; stays null when the arguments lack it.
     */
    private ChatInfo chatInfo;
    /**
     * Receives the server profile; a success after the fragment is detached is dropped, and a
     * failure leaves any cached subtitle in place.
     */
    private SubscriberCallback<UserProfileBean> userProfileCallback = new SubscriberCallback<UserProfileBean>() {

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            if (!isAdded()) {
                return;
            }
        }

        @Override
        public void onSuccess(UserProfileBean profileBean) {
            if (!isAdded()) {
                return;
            }

            setUserSubtitle(profileBean);
        }
    };

    /**
     * Shared by the IM blacklist add and remove calls: shows a toast with the outcome and, on
     * success, closes the more-actions popup.
     */
    private V2TIMValueCallback<List<V2TIMFriendOperationResult>> friendOperationCallback = new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
        @Override
        public void onSuccess(List<V2TIMFriendOperationResult> relationList) {
            ToastUtils.showLongToastById(R.string.operation_success);
            actionPopup.dismiss();
        }

        @Override
        public void onError(int code, String desc) {
            ToastUtils.showLongToastById(R.string.operation_failed);
        }
    };

    /**
     * A server success posts a BlacklistChangedEvent. Failures are silent.
     */
    private SubscriberCallback<Object> blacklistCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            EventBus.getDefault().post(new BlacklistChangedEvent());
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the group member picker started from the input layout; its result carries
        // the chosen member's id and name card, which go to the input layout.
        if (requestCode == 1 && resultCode == 3) {
            String userLoveId = data.getStringExtra("user_id_select");
            String showName = data.getStringExtra("user_namecard_select");
            chatLayout.getInputLayout().updateInputText(showName, userLoveId);
        } else if (requestCode == 101 && resultCode == 101) {
            if (data == null) {
                return;
            }

            if (forwardMessages == null || forwardMessages.isEmpty()) {
                return;
            }

            ArrayList<ConversationBean> conversationKeys = data.getParcelableArrayListExtra("forward_select_conversation_key");
            if (conversationKeys == null || conversationKeys.isEmpty()) {
                return;
            }

            // Each picked conversation gets its own forwardMessage call with the same saved
            // messages and mode; results are only logged.
            for (int i = 0; i < conversationKeys.size(); i++) {
                final boolean isGroup = conversationKeys.get(i).getIsGroup() == 1;
                final String id = conversationKeys.get(i).getConversationID();

                String summary;
                if (chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                    // Summary prefix: "<group>'s chats" for groups, "<me> and <peer>'s chats" for single chats
                    summary = chatInfo.getId() + getString(R.string.forward_chats);
                } else {
                    summary = V2TIMManager.getInstance().getLoginUser() + getString(R.string.and_text) + chatInfo.getId() + getString(R.string.forward_chats_c2c);
                }
                // True when the target is the conversation currently open, compared by id; a null
                // id gives false.
                boolean isChatWithSelf = id != null && id.equals(chatInfo.getId());

                chatLayout.getChatManager().forwardMessage(forwardMessages, isGroup, id, summary, forwardType, isChatWithSelf, false, new IUIKitCallBack() {
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        Logger.debug(TAG, "sendMessage fail:" + errCode + "=" + errMsg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        Logger.debug(TAG, "sendMessage onSuccess:");

                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments or a chatInfo the bare layout is returned and chatLayout stays null,
        // which is why onPause, onResume and onDestroy null-check it.
        rootView = inflater.inflate(R.layout.chat_fragment, container, false);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return rootView;
        }

        chatInfo = (ChatInfo) bundle.getSerializable("chatInfo");
        if (chatInfo == null) {
            return rootView;
        }

        // Window initialization
        initChatLayout();

        // Chat box ui custom
        ChatLayoutStyler styler = new ChatLayoutStyler(getActivity());
        styler.onTextChanged(chatInfo.getId());
        styler.applyStyle(chatLayout);

        // Set title information from the cached profile
        UserProfileBean cacheProfile = ProfileCache.get(chatInfo.getId());
        // The cached profile fills the subtitle at once; the network response below overwrites it
        // through userProfileCallback.
        if (cacheProfile != null) {
            setUserSubtitle(cacheProfile);
        }

        // Load fresh title information
        ProgressSubscriberWrapper<UserProfileBean> subscriberWrapper = new ProgressSubscriberWrapper<>(context, false, userProfileCallback, getLifecycle());
        // The subscription is bound to this fragment's lifecycle through getLifecycle().
        ApiClient.getInstance().getUserProfileByLoveId(chatInfo.getId()).subscribe(subscriberWrapper);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatLayout != null) {
            // Ends the UI kit chat session when the fragment itself is destroyed, not just its
            // view.
            chatLayout.exitChat();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the fragment's references to its three callbacks once the view is gone.
        userProfileCallback = null;
        blacklistCallback = null;
        friendOperationCallback = null;
    }

    @Override
    public void onPause() {
        // Saves unsent input as a draft, clears the chat manager's shown flag and stops any audio
        // playback when the screen leaves the foreground.
        super.onPause();
        if (chatLayout != null) {
            if (chatLayout.getInputLayout() != null) {
                chatLayout.getInputLayout().setDraft();
            }

            if (chatLayout.getChatManager() != null) {
                chatLayout.getChatManager().setChatFragmentShow(false);
            }
        }
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onResume() {
        // setChatFragmentShow(true) here mirrors setChatFragmentShow(false) in onPause. Keep the two in step.
        super.onResume();
        if (chatLayout != null) {
            if (chatLayout.getChatManager() != null) {
                chatLayout.getChatManager().setChatFragmentShow(true);
            }
        }
    }
    
    private void initChatLayout() {
        // Runs only when chatInfo is non-null: initDefault first, then setChatInfo, then the title
        // bar and listeners.
        chatLayout = rootView.findViewById(R.id.chat_layout);
        chatLayout.initDefault();
        chatLayout.setChatInfo(chatInfo);
        titleBar = chatLayout.getTitleBar();

        // Chat box click return
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            // The back button finishes the host activity, using the context stored in onAttach.
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        // Only single chats get these icons and the more-actions handler; the back handler above
        // applies to every chat type.
        if (chatInfo.getType() == V2TIMConversation.V2TIM_C2C) {
            titleBar.setLeftIcon(R.mipmap.icon_left_black_back);
            titleBar.setRightIcon(R.mipmap.icon_more_vertical);
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps within ClickUtils' fast-click window, keyed by this button's
                    // view id, are ignored so the popup is not opened twice.
                    if (ClickUtils.isFastClick(v.getId())) {
                        return;
                    }
                    openMoreActions();
                }
            });
        }

        chatLayout.setForwardSelectActivityListener(new AbsChatLayout.onForwardSelectActivityListener() {
            @Override
            public void onStartForwardSelectActivity(int forwardMode, List<MessageInfo> messageInfoList) {
                // Kept for onActivityResult, which forwards them once the user has picked target
                // conversations.
                forwardType = forwardMode;
                forwardMessages = messageInfoList;
                Intent intent = new Intent(AppContext.getInstance().getContext(), ForwardSelectActivity.class);
                intent.putExtra("forward_mode", forwardMode);
                startActivityForResult(intent, 101);
            }
        });
        chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                // A message without a merged element opens the sender's profile; a merged-forward
                // message opens ForwardChatActivity with the message itself. Both start from
                // AppContext's context with FLAG_ACTIVITY_NEW_TASK.
                if (messageInfo.getTimMessage().getMergerElem() == null) {
                    ChatInfo info = new ChatInfo();
                    info.setId(messageInfo.getFromUser());
                    Intent intent = new Intent(AppContext.getInstance().getContext(), UserProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra.user_love_id", messageInfo.getFromUser());
                    AppContext.getInstance().getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(AppContext.getInstance().getContext(), ForwardChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forward_merge_message_key", messageInfo);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getInstance().getContext().startActivity(intent);
                }
            }

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                chatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }
        });
        chatLayout.getInputLayout().setStartActivityListener(new InputLayout.OnStartActivityListener() {
            @Override
            public void onStartGroupMemberSelectActivity() {
                // Started when the input layout asks for a group member; the pick returns as
                // request 1 with result code 3 in onActivityResult.
                Intent intent = new Intent(AppContext.getInstance().getContext(), StartGroupMemberSelectActivity.class);
                GroupInfo info = new GroupInfo();
                info.setId(chatInfo.getId());
                info.setChatName(chatInfo.getChatName());
                intent.putExtra("groupInfo", info);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void setUserSubtitle(UserProfileBean profileBean) {
        // Builds the subtitle from age and height, each included only when greater than zero and
        // joined by a bullet. Example: age 25 and height 170 give the formatted age, "•", then the
        // formatted height; age 0 with height 170 gives only the height with no separator.
        String ageFormat = getString(R.string.user_age_value);
        int age = AgeCalculator.getAge(profileBean.getBirthday());
        String ageValue = String.format(Locale.getDefault(), ageFormat, age);
        String heightFormat = getString(R.string.user_height_value);
        String heightValue = String.format(Locale.getDefault(), heightFormat, profileBean.getHeight());

        StringBuilder b = new StringBuilder();
        boolean isAppendSplit = false;
        if (age > 0) {
            b.append(ageValue);
            isAppendSplit = true;
        }

        int height = profileBean.getHeight();
        if (height > 0) {
            if (isAppendSplit) {
                b.append("•");
            }
            b.append(heightValue);
        }

        // Center subtitle
        String text = b.toString();
        // When neither value is positive the subtitle view is set to GONE, so it takes no space in
        // the title bar.
        if (AppUtils.isEmpty(text)) {
            titleBar.getMiddleSubTitle().setVisibility(View.GONE);
        } else {
            titleBar.getMiddleSubTitle().setVisibility(View.VISIBLE);
            titleBar.setTitle(text, ITitleBarLayout.POSITION.MIDDLE_SUB);
        }
    }

    /**
     * Builds a game message from the intent and sends it to the current chat.
     *
     * @param intent
     */
    public void sendGameMessage(Intent intent) {
        // The current chat id and the logged-in user are combined with the intent's data to build
        // the game message.
        UekouGameMessage gameMessage = GameIntents.buildGameMessage(chatInfo.getId(), V2TIMManager.getInstance().getLoginUser(), intent);
        // The message is serialized with Gson, wrapped as a custom message and sent, then the list
        // is reloaded; the load type is 2 when chatInfo has a locate message and 0 otherwise.
        String json = new Gson().toJson(gameMessage);
        MessageInfo info = MessageInfoUtil.buildCustomMessage(json);
        chatLayout.sendMessage(info, false);
        chatLayout.loadMessages(chatInfo.getLocateTimMessage(), chatInfo.getLocateTimMessage() != null ? 2 : 0);
    }

    private void openMoreActions() {
        // A new popup is made on each call and kept in actionPopup so the blacklist flows can
        // dismiss it; it is shown at the bottom of the fragment's view.
        actionPopup = new ChatMoreActionPopup(context, actionListener, chatInfo.getId());
        actionPopup.showAtLocation(getView(), Gravity.BOTTOM, -1, -1);
    }

    /**
     * Handles the more-actions popup choices for the user whose id was given to the popup.
     */
    private final ChatMoreActionPopup.ChatMoreActionListener actionListener = new ChatMoreActionPopup.ChatMoreActionListener() {
        @Override
        public void onRemoveFromBlacklist(String loveId) {
            // The IM blacklist removal and the server removeFromBlacklist call run independently.
            // Neither waits for or depends on the other's result.
            V2TIMManager.getFriendshipManager().deleteFromBlackList(Collections.singletonList(loveId), friendOperationCallback);

            // The IM result shows a toast through friendOperationCallback; a server success posts
            // BlacklistChangedEvent through blacklistCallback.
            ProgressSubscriberWrapper<Object> subscriberWrapper = new ProgressSubscriberWrapper<>(context, true, blacklistCallback, getLifecycle());
            ApiClient.getInstance().removeFromBlacklist(loveId).subscribe(subscriberWrapper);
        }

        @Override
        public void onReport(String loveId) {
            // Opens the report screen for this user; this handler does not dismiss the popup.
            Intent intent = new Intent(context, UserAccusationActivity.class);
            intent.putExtra("extra.accusation_user_id", loveId);
            startActivity(intent);
        }

        @Override
        public void onAddToBlacklist(String loveId) {
            // Nothing happens once the fragment is detached.
            if (!isAdded()) {
                return;
            }

            // Block user prompts
            actionPopup.dismiss();

            // The more-actions popup is already closed at this point; the confirm dialog is
            // centered on the fragment's view.
            new SimpleConfirmPopup(context, new BlockActionListener() {
                @Override
                public void onConfirm() {
                    // The block is applied only after confirmation. The IM blacklist add and the
                    // server addToBlacklist run in parallel.
                    V2TIMManager.getFriendshipManager().addToBlackList(Collections.singletonList(loveId), friendOperationCallback);

                    // Same two-path handling as removal: a toast from the IM call and a
                    // BlacklistChangedEvent on server success.
                    ProgressSubscriberWrapper<Object> subscriberWrapper = new ProgressSubscriberWrapper<>(context, true, blacklistCallback, getLifecycle());
                    ApiClient.getInstance().addToBlacklist(loveId).subscribe(subscriberWrapper);
                }

                @Override
                public void onCancel() {

                }
            }).showAtLocation(getView(), Gravity.CENTER, -1, -1);

        }
    };

}

/*
 * Renders a custom game message in the chat list and makes it act as a game invite.
 * bindGameMessage inflates a self or peer card into the holder and sets the end-status text. It
 * applies the shared message font size and colours and shows or hides the toy icon from
 * UserSession. A tap checks for a live current Activity and a connected GameSession, then opens
 * GameHyperLinksPlayerActivity for the other participant. Long presses go to the list's listener
 * with the position and MessageInfo.
 */
package app.game.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.AppContext;
import app.core.UserSession;
import app.util2.Logger;
import app.util2.TimeFormatUtils;
import app.popup.DeviceNotConnectPopup;

import app.ble2.GameSession;

import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;
import com.britenix.ekou.im.helper.UekouGameMessage;

public class GameMessageBinder {
    private static final String TAG = "GameMessageBinder";

    private static MessageLayoutUI.Properties messageStyle = MessageLayoutUI.Properties.getInstance();

    public static void bindGameMessage(ICustomMessageViewGroup holder, UekouGameMessage message, final int position, final MessageLayout.OnItemClickListener longClickListener, final MessageInfo info) {
        // 获取layout
        int layoutId = R.layout.uekou_peer_game_message_layout;
        // The same isSelf() flag later picks text colour and wording, so layout and text always agree
        // on side.
        if (info.isSelf()) {
            layoutId = R.layout.uekou_self_game_message_layout;
        }
        LayoutInflater inflater=LayoutInflater.from(AppContext.getInstance().getContext());
        // Inflated with no parent and not attached, so the holder alone decides where the card is
        // placed.
        View view=inflater.inflate(layoutId, null, false);
        holder.addMessageContentView(view);
        final Context context = AppContext.getInstance().getContext();
        info.getFromUser();
        TextView endStatusTv = view.findViewById(R.id.end_status);
        final ImageView toyPic=view.findViewById(R.id.icon_toy);
        // Read once at bind time so the click handler can tell which of the two game ids belongs
        // to this user.
        final String myId = V2TIMManager.getInstance().getLoginUser();
        final String noSupportMsg = AppContext.getInstance().getContext().getString(R.string.no_support_msg);
        // A null message gets only the not-supported text: styling and toy-icon handling are
        // skipped, and a tap just shows a toast.
        if (message == null) {
            endStatusTv.setText(noSupportMsg);
        } else {
            // 1 shows the duration, 2 cancelled, 3 rejected and 4 timed out, and any other value
            // keeps the layout's default text. For 2 the sender sees the plain text and the peer
            // the by-peer text, and for 3 and 4 it is the other way round.
            switch (message.endStatus) {
                case 1:
                    String duration = context.getString(R.string.game_duration)
                            + " " + TimeFormatUtils.formatSecondsAsMinutes(message.gameDurationSec);
                    endStatusTv.setText(duration);
                    break;
                case 2:
                    endStatusTv.setText(
                            info.isSelf() ? R.string.has_canceled : R.string.has_canceled_by_peer);
                    break;
                case 3:
                    endStatusTv.setText(
                            info.isSelf() ? R.string.has_reject_by_peer : R.string.has_reject);
                    break;
                case 4:
                    endStatusTv.setText(
                            info.isSelf() ? R.string.has_timeout_by_peer : R.string.has_timeout);
                    break;
            }
            // 设置消息字体样式
            if (messageStyle.getChatContextFontSize() != 0) {
                endStatusTv.setTextSize(messageStyle.getChatContextFontSize());
            }
            if (info.isSelf()) {
                if (messageStyle.getRightChatContentFontColor() != 0) {
                    endStatusTv.setTextColor(messageStyle.getRightChatContentFontColor());
                }
            } else {
                if (messageStyle.getLeftChatContentFontColor() != 0) {
                    endStatusTv.setTextColor(messageStyle.getLeftChatContentFontColor());
                }
            }
            if(UserSession.isShowToyPic()){
                toyPic.setVisibility(View.VISIBLE);
            }else {
                toyPic.setVisibility(View.GONE);
            }
        }
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message == null) {
                    Logger.log(TAG, "Do what?");
                    ToastUtil.toastShortMessage(noSupportMsg);
                } else {
                    // The current activity is needed instead of the stored context because
                    // starting for a result and anchoring the popup both need an Activity. If it
                    // is missing or finishing, the tap does nothing.
                    Activity currentActivity = AppContext.getInstance().getCurrentActivity();
                    if ((currentActivity != null) && !currentActivity.isFinishing()) {
                        GameSession gameSession=GameSession.getInstance();
                        if(!gameSession.isConnected()){
                            PopupWindow popupWindow = new DeviceNotConnectPopup(currentActivity);
                            popupWindow.showAtLocation(currentActivity.getWindow().getDecorView(), Gravity.CENTER, -1, -1);
                            return;
                        }
                        // Picks whichever id is not this user's: with myId "a", controllerId "a"
                        // and playerId "b" the result is "b", and when this user is the player the
                        // controller is chosen.
                        String theOtherId = myId.equals(message.controllerId) ? message.playerId : message.controllerId;
                        Intent intent = new Intent(context, GameHyperLinksPlayerActivity.class);
                        intent.putExtra("extra.controller.id", theOtherId);
                        // Uses the same request code 0x2000 as the invite action in the chat input
                        // panel.
                        currentActivity.startActivityForResult(intent, 0x2000);
                    }
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onMessageLongClick(v, position, info);
                }
                // Returning false leaves the long press unconsumed, so the view can still perform
                // its click when the touch ends.
                return false;
            }
        });
    }
}

/*
 * Customises the chat screen's message area and input panel, and adds a more-actions entry that
 * starts a remote game. applyStyle styles the message layout, turns off file-send and video-record
 * actions, and registers an InviteControlAction. That listener checks the shared GameSession
 * connection before opening GameHyperLinksPlayerActivity for the chat peer. The Context given to
 * the constructor is used for both the popup and the launch, and the cast in onClick means it has
 * to be an Activity.
 */
package app.game.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;

import app.popup.DeviceNotConnectPopup;

import app.ble2.GameSession;

import com.sevenblock.uekou.R;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.britenix.ekou.activity.GameHyperLinksPlayerActivity;

/**
 * 消息区域自定义设置
 *
 */
public class ChatLayoutStyler {

    private Context context;
    public ChatLayoutStyler(Context context){
        this.context=context;
    }

    public void onMessageLayoutReady(MessageLayout layout){
    }

    public void onTextChanged(String str){
    }

    public void applyStyle(ChatLayout chatLayout){
        MessageLayout layout= chatLayout.getMessageLayout();
        layout.setBackground(new ColorDrawable(0xfff0f0f0));
        // 设置头像圆角
        layout.setAvatarRadius(100);

        // 设置消息框背景
        GradientDrawable rdBg=new GradientDrawable();
        // Outgoing (right) bubbles are teal with a 28f corner radius, and incoming bubbles below
        // use the same radius so both sides match.
        rdBg.setColor(0xff27a3b1);
        rdBg.setCornerRadius(28f);
        layout.setRightBubble(rdBg);

        GradientDrawable lfBg=new GradientDrawable();
        lfBg.setColor(0xffffffff);
        lfBg.setCornerRadius(28f);
        layout.setLeftBubble(lfBg);
        // 设置文字大小
        layout.setChatContextFontSize(14);
        layout.setRightChatContentFontColor(0xffffffff);
        layout.setLeftChatContentFontColor(0xff333333);

        //设置输入区域
        InputLayout inputLayout = chatLayout.getInputLayout();
        inputLayout.disableSendFileAction(true);
        inputLayout.disableVideoRecordAction(true);
        // 设置自定义样式
        // 远程操控
        InputMoreActionUnit inviteControl = new InputMoreActionUnit() {
        };
        inviteControl.setIconResId(R.mipmap.icon_remote_game);
        inviteControl.setTitleId(R.string.invite_controll_me);
        inviteControl.setOnClickListener(new InviteControlAction(this, inviteControl, chatLayout));
        inputLayout.addAction(inviteControl);
    }

    class InviteControlAction extends InputMoreActionUnit.OnActionClickListener {

        private ChatLayout layout;
        private ChatLayoutStyler styler;

        public InviteControlAction(ChatLayoutStyler styler, InputMoreActionUnit action, ChatLayout layout){
            // OnActionClickListener is an inner class of InputMoreActionUnit, so this qualified
            // super call binds it to the given unit as its enclosing instance.
            action.super();
            this.layout = layout;
            this.styler=styler;
        }

        @Override
        public void onClick() {
            GameSession gameSession=GameSession.getInstance();
            // Without a connected device the invite stops here, and the popup appears only if the
            // context is an Activity, because it needs a decor view to anchor to.
            if(!gameSession.isConnected()){
                PopupWindow popupWindow = new DeviceNotConnectPopup(this.styler.context);
                if(this.styler.context instanceof Activity){
                    popupWindow.showAtLocation(((Activity)this.styler.context).getWindow().getDecorView(), Gravity.CENTER, -1, -1);
                }
                return;
            }
            // 发起远程游戏邀请
            ChatInfo chatInfo = layout.getChatInfo();
            Intent intent = new Intent(this.styler.context, GameHyperLinksPlayerActivity.class);
            // The chat's id goes in as the controller id, and request code 0x2000 lets the
            // launching activity pick out the game result.
            intent.putExtra("extra.controller.id", chatInfo.getId());
            ((Activity)this.styler.context).startActivityForResult(intent, 0x2000);
        }
    }

}

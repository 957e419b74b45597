// Stand-in for TUIKit (com.tencent.qcloud.tuikit.tuichat): the one-to-one chat screen for the extras "chatId",
// "chatType" and "chatName", built on the chat view of the TUIKit stand-in.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public class TUIC2CChatActivity extends Activity {
    private ChatLayout chatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setId(getIntent().getStringExtra("chatId"));
        chatInfo.setType(getIntent().getIntExtra("chatType", V2TIMConversation.V2TIM_C2C));
        chatInfo.setChatName(getIntent().getStringExtra("chatName"));
        chatLayout = new ChatLayout(this);
        chatLayout.initDefault();
        chatLayout.setChatInfo(chatInfo);
        setContentView(chatLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatLayout.getChatManager().setChatFragmentShow(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatLayout.getInputLayout().setDraft();
        chatLayout.getChatManager().setChatFragmentShow(false);
    }

    @Override
    protected void onDestroy() {
        chatLayout.exitChat();
        super.onDestroy();
    }
}

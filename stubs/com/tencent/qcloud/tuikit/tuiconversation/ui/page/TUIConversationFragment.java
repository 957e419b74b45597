// Stand-in for TUIKit (com.tencent.qcloud.tuikit.tuiconversation): the conversation list page; a tap opens the
// conversation in TUIC2CChatActivity.
package com.tencent.qcloud.tuikit.tuiconversation.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;

public class TUIConversationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConversationLayout layout = new ConversationLayout(inflater.getContext());
        layout.getTitleBar().setVisibility(View.GONE);
        layout.getConversationList().setOnItemClickListener((view, position, conversation) -> {
            Intent intent = new Intent(view.getContext(), TUIC2CChatActivity.class);
            intent.putExtra("chatId", conversation.getUserID());
            intent.putExtra("chatType", conversation.getType());
            intent.putExtra("chatName", conversation.getShowName());
            startActivity(intent);
        });
        layout.initDefault();
        return layout;
    }
}

// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): a chat screen built in code: title bar, message list and
// input, working on a ChatManagerKit. Typed text is sent to the chat; the message menu copies, deletes or asks the
// forward listener to pick where to forward.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Collections;
import java.util.List;

public abstract class AbsChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final ChatManagerKit chatManager = new ChatManagerKit();
    private ChatInfo chatInfo;
    private onForwardSelectActivityListener forwardSelectActivityListener;

    public AbsChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        messageLayout = new MessageLayout(context);
        inputLayout = new InputLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        chatManager.setOnMessagesChanged(() -> messageLayout.setMessages(chatManager.getMessages()));
        inputLayout.setMessageHandler(msg -> sendMessage(msg, false));
        messageLayout.setPopActionClickListener(new MessageLayout.OnPopActionClickListener() {
            @Override
            public void onCopyClick(int position, MessageInfo msg) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", String.valueOf(msg.getExtra())));
            }

            @Override
            public void onDeleteMessageClick(int position, MessageInfo msg) {
                chatManager.deleteMessage(position, msg);
            }

            @Override
            public void onForwardMessageClick(int position, MessageInfo msg) {
                if (forwardSelectActivityListener != null) {
                    forwardSelectActivityListener.onStartForwardSelectActivity(ChatManagerKit.FORWARD_MODE_ONE_BY_ONE,
                            Collections.singletonList(msg));
                }
            }
        });
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public ChatManagerKit getChatManager() {
        return chatManager;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /** Shows the chat: its name as title, its draft and its messages. */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        titleBar.setTitle(chatInfo.getChatName() != null ? chatInfo.getChatName() : chatInfo.getId(), ITitleBarLayout.POSITION.MIDDLE);
        inputLayout.setChatInfo(chatInfo);
        chatManager.setCurrentChatInfo(chatInfo);
        loadMessages(chatInfo.getLocateTimMessage(), 0);
    }

    /** The default back action finishes the hosting activity. */
    public void initDefault() {
        titleBar.setOnLeftClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setForwardSelectActivityListener(onForwardSelectActivityListener listener) {
        forwardSelectActivityListener = listener;
    }

    public void sendMessage(MessageInfo msg, boolean retry) {
        chatManager.sendMessage(msg, retry, null);
    }

    public void loadMessages(V2TIMMessage lastMessage, int type) {
        chatManager.loadChatMessages(lastMessage, type, null);
    }

    public void exitChat() {
        chatManager.destroyChat();
        AudioPlayer.getInstance().stopPlay();
    }

    public interface onForwardSelectActivityListener {
        void onStartForwardSelectActivity(int mode, List<MessageInfo> msgIds);
    }
}

// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the message list view and its look (Properties: font size,
// text colours, bubbles, avatar corner radius), shared by all message lists.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MessageLayoutUI extends RecyclerView {
    protected final Properties properties = Properties.getInstance();

    public MessageLayoutUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarRadius(int radius) {
        properties.avatarRadius = radius;
    }

    public void setRightBubble(Drawable bubble) {
        properties.rightBubble = bubble;
    }

    public void setLeftBubble(Drawable bubble) {
        properties.leftBubble = bubble;
    }

    public void setChatContextFontSize(int size) {
        properties.chatContextFontSize = size;
    }

    public void setRightChatContentFontColor(int color) {
        properties.rightChatContentFontColor = color;
    }

    public void setLeftChatContentFontColor(int color) {
        properties.leftChatContentFontColor = color;
    }

    public static final class Properties {
        private static final Properties INSTANCE = new Properties();

        int avatarRadius;
        Drawable rightBubble;
        Drawable leftBubble;
        int chatContextFontSize;
        int rightChatContentFontColor;
        int leftChatContentFontColor;

        public static Properties getInstance() {
            return INSTANCE;
        }

        public int getAvatarRadius() {
            return avatarRadius;
        }

        public Drawable getRightBubble() {
            return rightBubble;
        }

        public Drawable getLeftBubble() {
            return leftBubble;
        }

        public int getChatContextFontSize() {
            return chatContextFontSize;
        }

        public int getRightChatContentFontColor() {
            return rightChatContentFontColor;
        }

        public int getLeftChatContentFontColor() {
            return leftChatContentFontColor;
        }
    }
}

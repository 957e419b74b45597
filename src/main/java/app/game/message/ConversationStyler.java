/*
 * Applies text sizes, fully rounded avatars and the unread-dot setting to the conversation list of
 * a given layout.
 */
package app.game.message;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;

/**
 * 会话列表布局调整
 *
 */
public class ConversationStyler {

    public static void applyStyle(ConversationLayout layout){
        ConversationListLayout listLayout = layout.getConversationList();
        //这里可以设置各种属性，例如修改字体和字体大小等
        // 头部标题大小
        listLayout.setItemTopTextSize(16);
        // 最后消息文字大小
        listLayout.setItemBottomTextSize(12);
        // 聊天时间文字大小
        listLayout.setItemDateTextSize(10);
        // 头像圆角
        listLayout.setItemAvatarRadius(100);
        // Passing false keeps the unread dot shown on list items.
        listLayout.disableItemUnreadDot(false);
    }

}

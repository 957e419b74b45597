// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the message list: a RecyclerView whose first row is an empty
// header (so list positions are message index + 1), then one row per message. The app's chat controllers may supply
// and bind rows of their own types; other messages get a bubble row built in code. Avatar clicks and long presses
// go to the OnItemClickListener; the item menu (copy, delete, forward) to the OnPopActionClickListener.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.base.IBaseViewHolder;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends MessageLayoutUI {
    private static final int TYPE_HEADER = -99;

    private final List<MessageInfo> messages = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnPopActionClickListener onPopActionClickListener;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setPopActionClickListener(OnPopActionClickListener listener) {
        onPopActionClickListener = listener;
    }

    /** Shows messages (oldest first) and scrolls to the latest. */
    public void setMessages(List<MessageInfo> list) {
        messages.clear();
        messages.addAll(list);
        getAdapter().notifyDataSetChanged();
        scrollToPosition(messages.size());
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    /** index is the message's index in the list (list position - 1). */
    public void showItemPopMenu(final int index, final MessageInfo messageInfo, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
            menu.getMenu().add(0, 1, 0, "Copy");
        }
        menu.getMenu().add(0, 2, 0, "Delete");
        menu.getMenu().add(0, 3, 0, "Forward");
        menu.setOnMenuItemClickListener(item -> {
            if (onPopActionClickListener == null) {
                return false;
            }
            if (item.getItemId() == 1) {
                onPopActionClickListener.onCopyClick(index, messageInfo);
            } else if (item.getItemId() == 2) {
                onPopActionClickListener.onDeleteMessageClick(index, messageInfo);
            } else {
                onPopActionClickListener.onForwardMessageClick(index, messageInfo);
            }
            return true;
        });
        menu.show();
    }

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public interface OnPopActionClickListener {
        void onCopyClick(int position, MessageInfo msg);

        void onDeleteMessageClick(int position, MessageInfo msg);

        void onForwardMessageClick(int position, MessageInfo msg);
    }

    private static class RowHolder extends MessageBaseHolder {
        final LinearLayout row;
        final TextView avatar;
        final TextView content;

        RowHolder(LinearLayout row, TextView avatar, TextView content) {
            super(row);
            this.row = row;
            this.avatar = avatar;
            this.content = content;
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return messages.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : messages.get(position - 1).getMsgType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }
            for (TUIChatControllerListener l : TUIKitListenerManager.getInstance().getTUIChatListeners()) {
                IBaseViewHolder holder = l.createCommonViewHolder(parent, viewType);
                if (holder instanceof RecyclerView.ViewHolder) {
                    return (RecyclerView.ViewHolder) holder;
                }
            }
            Context context = parent.getContext();
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView avatar = new TextView(context);
            avatar.setGravity(Gravity.CENTER);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(pad * 5, pad * 5));
            TextView content = new TextView(context);
            content.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(pad, 0, pad, 0);
            content.setLayoutParams(lp);
            return new RowHolder(row, avatar, content);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (position == 0) {
                return;
            }
            final MessageInfo info = messages.get(position - 1);
            if (holder instanceof MessageBaseHolder) {
                ((MessageBaseHolder) holder).setOnItemClickListener(onItemClickListener);
            }
            if (!(holder instanceof RowHolder)) {
                for (TUIChatControllerListener l : TUIKitListenerManager.getInstance().getTUIChatListeners()) {
                    if (holder instanceof IBaseViewHolder && l.bindCommonViewHolder((IBaseViewHolder) holder, info, position)) {
                        return;
                    }
                }
                return;
            }
            RowHolder h = (RowHolder) holder;
            boolean self = info.isSelf();
            String from = info.getTimMessage() != null && info.getTimMessage().getNickName() != null
                    ? info.getTimMessage().getNickName() : info.getFromUser();
            h.avatar.setText(from == null || from.isEmpty() ? "?" : from.substring(0, 1).toUpperCase());
            GradientDrawable round = new GradientDrawable();
            round.setColor(0xffcccccc);
            round.setCornerRadius(properties.getAvatarRadius());
            h.avatar.setBackground(round);
            h.content.setText(info.getExtra() == null ? "" : info.getExtra().toString());
            if (properties.getChatContextFontSize() > 0) {
                h.content.setTextSize(properties.getChatContextFontSize());
            }
            int color = self ? properties.getRightChatContentFontColor() : properties.getLeftChatContentFontColor();
            if (color != 0) {
                h.content.setTextColor(color);
            }
            Drawable bubble = self ? properties.getRightBubble() : properties.getLeftBubble();
            h.content.setBackground(bubble == null || bubble.getConstantState() == null ? bubble
                    : bubble.getConstantState().newDrawable().mutate());
            h.row.removeAllViews();
            h.row.setGravity((self ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
            h.row.addView(self ? h.content : h.avatar);
            h.row.addView(self ? h.avatar : h.content);
            h.avatar.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onUserIconClick(v, position, info);
                }
            });
            h.content.setOnLongClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMessageLongClick(v, position, info);
                }
                return true;
            });
        }
    }
}

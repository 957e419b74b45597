// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): the conversation list built in code: one row per conversation
// with an avatar letter, name, last-message summary (the app's conversation controllers may give it), time and unread
// count. A click goes to the OnItemClickListener.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.TUIConversationControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationListLayout extends RecyclerView {
    private final List<V2TIMConversation> conversations = new ArrayList<>();
    private int itemTopTextSize = 16;
    private int itemBottomTextSize = 12;
    private int itemDateTextSize = 10;
    private int itemAvatarRadius;
    private boolean unreadDotDisabled;
    private OnItemClickListener onItemClickListener;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new ConversationAdapter());
    }

    public void setItemTopTextSize(int size) {
        itemTopTextSize = size;
    }

    public void setItemBottomTextSize(int size) {
        itemBottomTextSize = size;
    }

    public void setItemDateTextSize(int size) {
        itemDateTextSize = size;
    }

    public void setItemAvatarRadius(int radius) {
        itemAvatarRadius = radius;
    }

    public void disableItemUnreadDot(boolean flag) {
        unreadDotDisabled = flag;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setConversations(List<V2TIMConversation> list) {
        conversations.clear();
        conversations.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, V2TIMConversation conversation);
    }

    private static CharSequence summaryOf(V2TIMMessage msg) {
        if (msg == null) {
            return "";
        }
        MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(msg);
        for (TUIConversationControllerListener l : TUIKitListenerManager.getInstance().getTUIConversationListeners()) {
            CharSequence s = l.getConversationDisplayString(info);
            if (s != null) {
                return s;
            }
        }
        return info.getExtra() == null ? "" : info.getExtra().toString();
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView avatar = new TextView(itemView.getContext());
        final TextView name = new TextView(itemView.getContext());
        final TextView summary = new TextView(itemView.getContext());
        final TextView date = new TextView(itemView.getContext());
        final TextView unread = new TextView(itemView.getContext());

        RowHolder(LinearLayout row) {
            super(row);
            int pad = (int) (8 * row.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            avatar.setGravity(Gravity.CENTER);
            LinearLayout texts = new LinearLayout(row.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            texts.addView(name);
            texts.addView(summary);
            LinearLayout side = new LinearLayout(row.getContext());
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            side.addView(date);
            side.addView(unread);
            row.addView(avatar, new LinearLayout.LayoutParams(pad * 6, pad * 6));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(side);
        }
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public int getItemCount() {
            return conversations.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RowHolder(row);
        }

        @Override
        public void onBindViewHolder(RowHolder h, final int position) {
            final V2TIMConversation c = conversations.get(position);
            String name = c.getShowName();
            h.avatar.setText(name == null || name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase());
            GradientDrawable round = new GradientDrawable();
            round.setColor(0xffcccccc);
            round.setCornerRadius(itemAvatarRadius);
            h.avatar.setBackground(round);
            h.name.setText(name);
            h.name.setTextSize(itemTopTextSize);
            h.summary.setText(summaryOf(c.getLastMessage()));
            h.summary.setTextSize(itemBottomTextSize);
            V2TIMMessage last = c.getLastMessage();
            h.date.setText(last == null ? "" : DateFormat.format("MM-dd HH:mm", last.getTimestamp() * 1000));
            h.date.setTextSize(itemDateTextSize);
            h.unread.setText(String.valueOf(c.getUnreadCount()));
            h.unread.setVisibility(unreadDotDisabled || c.getUnreadCount() == 0 ? GONE : VISIBLE);
            h.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, c);
                }
            });
        }
    }
}

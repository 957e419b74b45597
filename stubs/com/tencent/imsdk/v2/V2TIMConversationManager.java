// Stand-in for the Tencent IM SDK (com.tencent.imsdk): every user's one-to-one conversations, kept in memory.
// Listeners hear about changes to the logged-in user's conversations, and about its total unread count (also at
// login and logout).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMConversationManager {
    static final V2TIMConversationManager INSTANCE = new V2TIMConversationManager();

    /** owner -> (peer -> conversation) */
    private final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
    private final List<V2TIMConversationListener> listeners = new ArrayList<>();

    public void addConversationListener(V2TIMConversationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** The logged-in user's conversations that hold messages, latest first; nextSeq is the index to go on from. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        // Only one-to-one conversations exist in this stub; the Tencent IM SDK list also holds
        // group conversations.
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMConversation> all = new ArrayList<>();
        for (V2TIMConversation c : conversationsOf(me).values()) {
            if (c.getLastMessage() != null) {
                all.add(c);
            }
        }
        Collections.sort(all, (a, b) -> Long.compare(b.getLastMessage().timestamp, a.getLastMessage().timestamp));
        int end = (int) Math.min(all.size(), nextSeq + count);
        List<V2TIMConversation> page = new ArrayList<>(all.subList((int) Math.min(nextSeq, end), end));
        V2TIMManager.succeed(callback, new V2TIMConversationResult(page, end, end >= all.size()));
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMManager.succeed(callback, totalUnread(me));
    }

    private Map<String, V2TIMConversation> conversationsOf(String owner) {
        if (!conversations.containsKey(owner)) {
            conversations.put(owner, new LinkedHashMap<String, V2TIMConversation>());
        }
        return conversations.get(owner);
    }

    V2TIMConversation conversation(String owner, String peer) {
        if (!conversationsOf(owner).containsKey(peer)) {
            conversationsOf(owner).put(peer, new V2TIMConversation(owner, peer));
        }
        return conversationsOf(owner).get(peer);
    }

    long totalUnread(String owner) {
        long total = 0;
        for (V2TIMConversation c : conversationsOf(owner).values()) {
            total += c.unreadCount;
        }
        return total;
    }

    void store(String owner, String peer, V2TIMMessage msg, boolean unread) {
        V2TIMConversation c = conversation(owner, peer);
        final boolean isNew = c.messages.isEmpty();
        c.messages.add(msg);
        if (unread) {
            c.unreadCount++;
        }
        notifyChanged(c, isNew, unread);
    }

    void markRead(String owner, String peer) {
        V2TIMConversation c = conversation(owner, peer);
        if (c.unreadCount > 0) {
            c.unreadCount = 0;
            notifyChanged(c, false, true);
        }
    }

    private void notifyChanged(V2TIMConversation c, final boolean isNew, boolean unreadChanged) {
        if (!c.owner.equals(V2TIMManager.getInstance().getLoginUser())) {
            return;
        }
        final List<V2TIMConversation> changed = Collections.singletonList(c);
        for (final V2TIMConversationListener l : new ArrayList<>(listeners)) {
            V2TIMManager.post(() -> {
                if (isNew) {
                    l.onNewConversation(changed);
                } else {
                    l.onConversationChanged(changed);
                }
            });
        }
        if (unreadChanged) {
            notifyTotalUnread();
        }
    }

    void notifyTotalUnread() {
        String me = V2TIMManager.getInstance().getLoginUser();
        final long total = me == null ? 0 : totalUnread(me);
        for (final V2TIMConversationListener l : new ArrayList<>(listeners)) {
            V2TIMManager.post(() -> l.onTotalUnreadMessageCountChanged(total));
        }
    }
}

// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): one item of the message list: its IM message, type and the
// text shown for it (extra).
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IBaseInfo;

import java.io.Serializable;

public class MessageInfo implements IBaseInfo, Serializable {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_CUSTOM = 128;
    public static final int MSG_TYPE_MERGE = 129;

    private int msgType;
    private Object extra;
    private V2TIMMessage timMessage;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    public void setTimMessage(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public String getFromUser() {
        return timMessage == null ? null : timMessage.getSender();
    }

    /**
     * With no IM message this stub counts the item as the user's own, while TUIKit's MessageInfo
     * returns a self flag stored on the item.
     */
    public boolean isSelf() {
        return timMessage == null || timMessage.isSelf();
    }
}

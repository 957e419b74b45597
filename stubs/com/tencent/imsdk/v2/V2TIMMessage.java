// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a one-to-one message of the in-memory service. One object is
// shared by both sides of the conversation, so userID and isSelf are answered for the logged-in user.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMMessage implements Serializable {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;

    String msgID;
    String sender;
    String receiver;
    long timestamp;
    int elemType = V2TIM_ELEM_TYPE_NONE;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMMergerElem mergerElem;

    public String getSender() {
        return sender;
    }

    /** The peer of the conversation the message belongs to, seen from the logged-in user. */
    public String getUserID() {
        return isSelf() ? receiver : sender;
    }

    public boolean isSelf() {
        return sender == null || sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    public String getNickName() {
        return sender == null ? null : V2TIMManager.profileOf(sender).getNickName();
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMMergerElem getMergerElem() {
        return mergerElem;
    }
}

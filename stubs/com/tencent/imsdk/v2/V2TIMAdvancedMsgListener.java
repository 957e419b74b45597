// Stand-in for the Tencent IM SDK (com.tencent.imsdk): told of messages that arrive for the user it belongs to.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}

// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): session events passed on by TUIKit; override the ones needed.
package com.tencent.qcloud.tim.uikit.base;

public abstract class IMEventListener {
    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }
}

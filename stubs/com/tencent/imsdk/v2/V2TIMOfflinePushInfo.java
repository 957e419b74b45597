// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the push text that goes with a message or invitation. There is
// no push service here, so it is only kept with the invitation.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMOfflinePushInfo implements Serializable {
    private String title;
    private String desc;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}

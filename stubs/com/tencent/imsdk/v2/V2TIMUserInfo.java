// Stand-in for the Tencent IM SDK (com.tencent.imsdk): the public part of a user's profile.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMUserInfo implements Serializable {
    String userID;
    String nickName;
    String faceUrl;

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}

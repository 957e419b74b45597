// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a user's full profile. Fields left unset (null) are not
// changed by setSelfInfo.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    public static final int V2TIM_FRIEND_ALLOW_ANY = 0;
    public static final int V2TIM_FRIEND_NEED_CONFIRM = 1;
    public static final int V2TIM_FRIEND_DENY_ANY = 2;

    private String selfSignature;
    private Long birthday;
    private Integer allowType;

    public V2TIMUserFullInfo() {
    }

    V2TIMUserFullInfo(String userID) {
        this.userID = userID;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getAllowType() {
        return allowType == null ? V2TIM_FRIEND_ALLOW_ANY : allowType;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }

    /** Copies the fields that are set in info into this stored profile. */
    void update(V2TIMUserFullInfo info) {
        if (info.nickName != null) nickName = info.nickName;
        if (info.faceUrl != null) faceUrl = info.faceUrl;
        if (info.selfSignature != null) selfSignature = info.selfSignature;
        if (info.birthday != null) birthday = info.birthday;
        if (info.allowType != null) allowType = info.allowType;
    }
}

// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): general settings: log level and the own user's face and
// nickname.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
    private int logLevel;
    private String userFaceUrl;
    private String userNickname;

    public GeneralConfig setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public void setUserFaceUrl(String userFaceUrl) {
        this.userFaceUrl = userFaceUrl;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}

// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit): general settings: log level and the own user's face and
// nickname.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
    private int logLevel;
    private String userFaceUrl;
    private String userNickname;

    public int getLogLevel() {
        return logLevel;
    }

    public GeneralConfig setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public String getUserFaceUrl() {
        return userFaceUrl;
    }

    public void setUserFaceUrl(String userFaceUrl) {
        this.userFaceUrl = userFaceUrl;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}

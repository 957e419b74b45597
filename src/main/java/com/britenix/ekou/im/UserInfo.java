/*
 * Holds the logged-in IM user's state in one shared mutable instance, reached through INSTANCE or
 * getInstance(). Fields are public and the setters only assign, so the state changes only when
 * callers write it; getNickName and getFaceUrl read nickname and avatar.
 */
package com.britenix.ekou.im;

/**
 * 当前登录 IM 的用户信息
 */
public class UserInfo {
    public static final UserInfo INSTANCE = new UserInfo();

    public boolean loggedIn;
    public boolean autoLogin;
    public String loveId;
    public String nickname;
    public String avatar;
    public String token;

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setLoveId(String loveId) {
        this.loveId = loveId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFaceUrl() {
        return avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Lists the actions a block can apply to, each tied to an integer code that Jackson uses both
 * ways: getValue writes the number and fromValue reads it back.
 */
package com.britenix.ekou.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * @Description: 用户封禁行为
 **/
public enum UserBlockAction {

    NONE(0),
    UPLOAD_VOICE_INTRO(1),// 发布介绍
    CHAT(2),// 私聊
    FOLLOW(3),
    FINDING(4),// 查看用户
    WAVE_PUBLISH(5),// 发表波浪
    UPLOAD_SIGNATURE(6),// 修改签名
    UPLOAD_GALLERY(7),// 上传照片
    LOGIN(8);// 登录


    UserBlockAction(int value) {
        this.value = value;
    }

    public int value;

    @JsonCreator
    public static UserBlockAction fromValue(int value) {
        // Scans the constants in declaration order; an unknown code such as 9 gives null rather
        // than an exception.
        for (UserBlockAction userBlockAction : UserBlockAction.values()) {
            if (Objects.equals(value, userBlockAction.getValue())) {
                return userBlockAction;
            }
        }
        return null;
    }

    @JsonValue
    public int getValue() {
        return this.value;
    }
}

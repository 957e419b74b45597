/*
 * Enumerates the kinds of user notification by integer code, 0 to 11 in declaration order.
 * fromValue finds the constant whose code matches by scanning values(), and it returns null when
 * none does, so a code of 12 or -1 gives null.
 */
package com.britenix.ekou.constants;

import java.util.Objects;

/**
 * @Description: 提醒类型
 **/
public enum UserNoticeType {
    /**
     * 发起游戏
     */
    GAME_INVITATION(0),
    /**
     * 私信
     */
    MESSAGE(1),
    /**
     * 点赞
     */
    WAVE_LIKE(2),

    /**
     * 关注
     */
    FOLLOW(3),

    /**
     * 信息受用户删除上传相片
     */
    USER_GALLERY_BLOCK(4),

    /***
     * 用户处理意见反馈
     */
    USER_ACCUSATION_RESPONSE(5),

    USER_ACCUSATION_RESULT(6),

    /***
     * 非法的用户自我介绍
     */
    ILLEGAL_SIGNATURE(7),

    /***
     * 非法的用户昵称
     */
    ILLEGAL_NICKNAME(8),
    /**
     * 非法的用户的语音介绍
     */
    ILLEGAL_VOICE_INTRO(9),

    /**
     * 非法的用户的头像
     */
    ILLEGAL_AVATAR(10),

    USER_ACCUSATION_WARNING(11);

    public int value;

    UserNoticeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans the twelve constants in order and the first match wins, so two constants sharing a
     * code would hide the later one.
     */
    public static UserNoticeType fromValue(int value) {
        for (UserNoticeType noticeType : UserNoticeType.values()) {
            if (Objects.equals(value, noticeType.getValue())) {
                return noticeType;
            }
        }
        return null;
    }
}

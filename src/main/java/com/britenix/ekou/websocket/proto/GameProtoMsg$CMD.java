package com.britenix.ekou.websocket.proto;

import b.e.c.i;

/**
 * Numbers are sent as Msg field 11, so existing ones must not change. TOUCH, being 0, is the value
 * a message carries when the field is absent.
 */
public enum GameProtoMsg$CMD
        implements i.a_2 {
    /*
       触摸输入
     */
    TOUCH(0),
    /*
    表情
     */
    EMOJI(1),
    /*
    地址
     */
    LOCATION(2),
    /*
    用户信息
     */
    USERINFO(3),
    /*
    游戏结束
     */
    GAMEOVER(4),
    /*
    频道
     */
    CHANNEL(5),
    /*
    文本聊天
     */
    TEXT(6),
    PING(7),
    PONG(8),
    /*
    手势
     */
    GESTURE(9),
    /*
    得分数据
     */
    SCORE(10),
    DEVICE(11),
    /*
    Deep throat
     */
    DEEP_THROAT(12),
    /*
    爆发
     */
    BURST(13),
    /*
    Suck gesture
     */
    SUCK_GESTURE(14),
    CHAT_TEXT(15),
    UNRECOGNIZED(-1),
    ;

    /**
     * Returns null for any number without a case here, including -1. A constant added without a
     * case here reads back as UNRECOGNIZED through Msg.getCmd.
     */
    public static GameProtoMsg$CMD fromNumber(int value) {
        switch (value) {
            case 0:
                return TOUCH;
            case 1:
                return EMOJI;
            case 2:
                return LOCATION;
            case 3:
                return USERINFO;
            case 4:
                return GAMEOVER;
            case 5:
                return CHANNEL;
            case 6:
                return TEXT;
            case 7:
                return PING;
            case 8:
                return PONG;
            case 9:
                return GESTURE;
            case 10:
                return SCORE;
            case 11:
                return DEVICE;
            case 12:
                return DEEP_THROAT;
            case 13:
                return BURST;
            case 14:
                return SUCK_GESTURE;
            case 15:
                return CHAT_TEXT;
            default:
                return null;
        }
    }

    @Override
    public final int getNumber() {
        return value;
    }

    public final int value;


    private GameProtoMsg$CMD(int value) {
        this.value = value;
    }

}

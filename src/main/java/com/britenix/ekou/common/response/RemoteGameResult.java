package com.britenix.ekou.common.response;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok gives the boolean isPlayer the accessors isPlayer() and setPlayer(), so its property name
 * is "player". startTime is a long because millisecond timestamps overflow int.
 */
@Data
public class RemoteGameResult implements Serializable {

    //自己是主机/客机
    private boolean isPlayer;
    //对方移除
    private boolean remoteRemved;
    //频道
    private String channelId;
    //能量下标
    private int heartIndex;
    //表情下标
    private int emoji;
    //主机分数
    private int score;
    //点击次数
    private int touchTime;
    //游戏的时长
    private int playTime;
    //游戏开始的系统毫秒数
    private long startTime;
    //主机昵称
    private String playerName;
    //主机头像
    private String playerAvatar;
    //客机昵称（控制方）
    private String controllerName;
    //客机头像（控制方）
    private String controllerAvatar;
    //主机窗口到按钮距离
    private float distance;
    //双控模式
    private boolean dualControl;
    //自己的 loveId
    private String localLoveId;
    //对方的 loveId
    private String remoteLoveId;
    //游戏时长（秒）
    private int duration;

}

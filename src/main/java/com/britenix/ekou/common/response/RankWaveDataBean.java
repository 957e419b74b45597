/*
 * Holds a wave record, its template name and image, the owner's profile fields and the viewer's
 * like and favourite flags in one serializable bean; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.britenix.ekou.common.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class RankWaveDataBean implements Serializable {

    private String userWaveId;
    private String userId;
    private String ossPath;
    private String waveData;
    private int playCount;
    private int favCount;
    private int likeCount;
    private int duration;
    private int serial;
    private String model;
    private String tag;
    private String createTime;
    private boolean published;
    private String publishTime;

    //波形模板信息
    private String modelName;
    private String modelImg;

    //用户信息
    private String avatar;
    private String nickname;
    private String signature;
    /**
     * A boxed Integer, so unlike the int fields it can be null when unset.
     */
    private Integer loveType; //恋爱状态
    private String birthday;
    private int height; //用户身高

    private boolean liked; //是否点赞了波形
    private boolean faved;
}

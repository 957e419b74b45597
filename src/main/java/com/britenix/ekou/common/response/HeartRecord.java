/*
 * One history entry with user details, modelImg, an int score and a boxed createTime that may be
 * null.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 心率历史记录
 */
@Data
public class HeartRecord {
    private String userId;
    private String loveId;
    private String nickname;
    private String avatar;
    private String modelImg;
    private int score;
    private Long createTime;
}

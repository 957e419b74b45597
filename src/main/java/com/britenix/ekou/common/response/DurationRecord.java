/*
 * One history entry: the user shown, plus duration and createTime, both boxed Longs that may be
 * null.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 时长历史记录
 */
@Data
public class DurationRecord {
    private String userId;
    private String loveId;
    private String nickname;
    private String avatar;
    /**
     * 时长（秒）
     */
    private Long duration;
    private Long createTime;
}

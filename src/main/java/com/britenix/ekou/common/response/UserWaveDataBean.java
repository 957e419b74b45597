/*
 * A saved wave: owner and ids, the ossPath of its file, model, tag, duration, like count, the
 * liked, faved and published flags, and times kept as strings.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 用户的网络波
 */
@Data
public class UserWaveDataBean {
    private String userWaveId;
    private String userId;
    private String ossPath;
    private String model;
    private int tag;
    private int duration;
    private int likeCount;
    private boolean liked;
    private boolean faved;
    private boolean published;
    private String createTime;
    private String publishTime;
}

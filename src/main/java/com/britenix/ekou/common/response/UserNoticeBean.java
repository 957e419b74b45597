/*
 * One notice: sender details, content, a boxed type that may be null, a createTime string and a
 * hasRead flag.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 用户通知
 */
@Data
public class UserNoticeBean {
    private String id;
    private String userId;
    private String nickname;
    private String avatar;
    private String content;
    private Integer type;
    private String createTime;
    private boolean hasRead;
}

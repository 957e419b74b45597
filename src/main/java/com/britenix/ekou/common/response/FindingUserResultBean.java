/*
 * A total count plus the listed users; hasToy is boxed, so it may be null, whereas mood reads 0
 * when missing.
 */
package com.britenix.ekou.common.response;

import java.util.List;

import lombok.Data;

/**
 * 发现页的用户
 */
@Data
public class FindingUserResultBean {
    private long total;
    private List<UserBean> users;

    @Data
    public static class UserBean {
        private String userId;
        private String loveId;
        private String nickname;
        private String avatar;
        private int mood;
        private Boolean hasToy;
    }
}

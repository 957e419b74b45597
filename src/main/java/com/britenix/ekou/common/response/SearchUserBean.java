/*
 * Serializable Lombok @Data bean holding a user's profile fields plus a follow flag.
 */
package com.britenix.ekou.common.response;

import java.io.Serializable;

import lombok.Data;

/**
 * 搜索的用户信息
 */
@Data
public class SearchUserBean implements Serializable {

    private String userId;
    private String avatar;
    private int height;
    private String birthday;
    private String signature;
    private String nickname;
    /**
     * Lombok names this primitive boolean's accessors isFollow and setFollow.
     */
    private boolean follow;
    private String loveId;
}

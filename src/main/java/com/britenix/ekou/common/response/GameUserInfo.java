/*
 * Two strings, username and avatar, with Lombok-generated accessors.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 游戏中发送给网页的用户信息
 */
@Data
public class GameUserInfo {
    private String username;
    private String avatar;
}

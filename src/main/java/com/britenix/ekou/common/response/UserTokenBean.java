/*
 * Token reply whose snake_case JSON keys are mapped by @SerializedName onto the camelCase fields,
 * so Gson fills them whatever the Java field names are.
 */
package com.britenix.ekou.common.response;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * 登录令牌
 */
@Data
public class UserTokenBean {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * 有效期（秒）
     */
    @SerializedName("expires_in")
    private long expiresIn;
}

/*
 * Plain holder for a temporary credential set from the server; Lombok @Data supplies the
 * accessors.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 阿里云 oss STS 临时凭证
 */
@Data
public class AliyunOssToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * 过期时间，格式 yyyy-MM-dd HH:mm:ss
     */
    private String expiration;
}

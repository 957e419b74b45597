/*
 * Ban result: action code, the server's end time and a locally set expiry; all boxed, so nullable.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 功能封禁结果
 */
@Data
public class UserBlockActionResult {
    private Integer action;
    /**
     * 封禁结束时间，格式 yyyy-MM-dd HH:mm:ss
     */
    private String endTime;
    /**
     * 本地记录的过期时刻（毫秒）
     */
    private Long expired;
}

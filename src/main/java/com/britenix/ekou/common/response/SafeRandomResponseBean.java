/*
 * A random value and its key, both kept as strings from the server.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 设备认证的随机码
 */
@Data
public class SafeRandomResponseBean {
    private String random;
    private String randomKey;
}

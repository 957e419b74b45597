/*
 * Generic envelope; T is the type that data is decoded into for each call.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 服务器统一返回格式：code 为 0 表示成功，data 为业务数据
 */
@Data
public class HttpResult<T> {
    private int code;
    private String msg;
    private T data;
}

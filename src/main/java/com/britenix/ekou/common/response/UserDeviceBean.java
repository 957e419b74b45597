/*
 * Device name, model and image URL, all strings.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 用户的设备
 */
@Data
public class UserDeviceBean {
    private String name;
    private String model;
    private String imageUrl;
}

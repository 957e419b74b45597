/*
 * Holds only an image URL string, with Lombok-generated accessors.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 启动页插屏图片
 */
@Data
public class InterstitialBean {
    private String imageUrl;
}

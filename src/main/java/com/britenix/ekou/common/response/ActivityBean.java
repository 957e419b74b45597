/*
 * Lombok @Data generates getters, setters, equals and toString for these banner fields.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 活动（首页轮播）
 */
@Data
public class ActivityBean {
    private String id;
    private String title;
    private String imageUrl;
    private String contentUrl;
    private boolean systemBrowser;
}

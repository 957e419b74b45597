/*
 * Latitude and longitude as primitive doubles, 0 when unset.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 游戏中发送给网页的位置
 */
@Data
public class GameLocation {
    private double latitude;
    private double longitude;
}

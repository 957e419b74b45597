/*
 * One touch sample: x and y position, the pointer identifier and time t.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 触摸事件（发给设备强度计算）
 */
@Data
public class TouchEvent {
    /**
     * 相对开始的时间（毫秒）
     */
    private int t;
    private float x;
    private float y;
    private int identifier;
}
